package nl.brileto.designtest

import android.app.Activity
import android.widget.EditText
import nl.brileto.designtest.callbacks.AlmanCallbackWithReturn
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.structure.Link

/**
 * Class to remove focus from the search field that was previously focused with the PageFragmentHandleSearchClosure1x1 class.
 */
class PageFragmentHandleSearchClosure1x2(private val searchField: EditText, private val activity: Activity) : AlmanCallbackWithReturn<Link, Link> {
    override fun onAction(link: Link?): Link? {
        searchField.clearFocus()
        activity.hideKeyboard()
        return link
    }
}

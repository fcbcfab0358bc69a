package nl.brileto.designtest

import android.app.Activity
import android.widget.EditText
import nl.brileto.designtest.extensions.getKeyboardFocus

/**
 * This class focuses the search field and shows the keyboard for you.
 */
class PageFragmentHandleSearchClosure1x1(private val searchField: EditText, private val activity: Activity) : Runnable {
    override fun run() {
        searchField.requestFocus()
        activity.getKeyboardFocus(searchField)
    }
}

package nl.brileto.designtest

import android.app.Activity
import android.view.View
import nl.brileto.designtest.callbacks.AlmanCallback

/**
 * Standard function to be run when the search query is cleared.
 */
class PageFragmentHandleSearchUpdateClosure1x1(private val searchHandler: PageFragmentHandleSearchClosure, private val activity: Activity) : AlmanCallback<View> {
    override fun onAction(view: View?) {
        searchHandler.pageFragment.menuController?.setQueryString("")
        activity.onBackPressed()
    }
}

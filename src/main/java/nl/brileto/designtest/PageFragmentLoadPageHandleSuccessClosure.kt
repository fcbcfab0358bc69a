/*
 * Applies a page that loaded successfully. It hides the loader, stores and applies the page, and
 * can scroll the list to the top. Tabs from the response replace the signed-in tabs when present.
 * One second later it continues the fragment's link sequence.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.utilities.datastructures.TabDescription
import org.json.JSONObject

class PageFragmentLoadPageHandleSuccessClosure(
    val pageFragment: PageFragment,
    val resultPage: Page,
    val settings: PageFragment.LoadSettings,
    val response: JSONObject
):
    Function2<Activity, View, Unit> {
    override fun invoke(activity: Activity, view: View) {
        this.pageFragment.showLoader(false)
        // basePage is stored before applyPage so that later steps, such as the search action's
        // background reset, see this page.
        this.pageFragment.basePage = this.resultPage
        this.pageFragment.applyPage(this.resultPage)
        if (this.settings.isScrollToTop) {
            val layoutManager = view.findViewById<RecyclerView>(R.id.my_recycler_view)?.layoutManager

            // A missing recycler view or a non-linear layout manager skips the scroll.
            if (layoutManager is LinearLayoutManager) {
                layoutManager.smoothScrollToPosition(view.findViewById<RecyclerView>(R.id.my_recycler_view), RecyclerView.State(), 0)
            }
        }
        
        
        // Tabs are replaced only when the "tabs" key exists, the activity is a MainActivity and it
        // has an authentication result; otherwise the current tabs stay.
        if (this.response.has("tabs") && activity is MainActivity) {
            val authenticationResult = activity.authenticationResult
            if (authenticationResult != null) {
                authenticationResult.tabs = this.response.getJSONObjectArray("tabs")
                    .map{TabDescription(it)}
                activity.setTabs(authenticationResult)
                
            }
            
        }
        
        // Continue the link's sequence once the page has settled
        view.postDelayed({
            // The link is read when the delayed block runs, so a link changed during the delay is
            // the one continued, and a null link skips the step.
            val link: Link? = this.pageFragment.link
            link?.handleNextSequence(
                option_widget = null,
                page_fragment = this.pageFragment,
                activity = activity
            )
        }, 1000)
    }
}

/*
 * Handles the server's reply to a submit request. On success it dismisses the progress dialog and
 * builds a new page from the reply's "page" object together with the current base page. It then
 * installs that page, refreshes the tab bar when the reply carries tabs, runs any optional action
 * and signals completion. On failure it dismisses the dialog, shows the error and signals
 * completion.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.datastructures.TabDescription
import org.json.JSONObject

class ActionHandlerOpenInternSubmitClosure internal constructor(private val dialog : ProgressDialog, private val pageFragment: PageFragment, private val activity : Activity, private val dep: ActionHandler.DepInjection) : RestClient.ResponseCallback
{
    override fun success(response: JSONObject)
    {
        dialog.safeDismiss()

        // getJSONObject throws JSONException when "page" is absent, so a reply without it leaves
        // success before the page is replaced.
        val jsonPage = response.getJSONObject("page")

        val page = pageFragment.getPage(PageFragment.PageType.BASE)

        val newPage = nl.brileto.designtest.structure.Page(jsonPage, page)

        pageFragment.setPage(newPage)

        // When the token handler reports true, success returns here, skipping the tab update, the
        // optional action and handleOnDone.
        if (ActionHandler.handleTokenSet(response, activity)) return

        if (response.has("tabs"))
        {
            if (activity is MainActivity)
            {
                activity.authenticationResult?.let {

                   // Each tab object becomes a TabDescription and replaces the stored tabs before
                   // setTabs redraws them.
                   it.tabs = response.getJSONObjectArray("tabs").map { TabDescription(it) }

                    activity.setTabs(it)
                }
            }
            else
            {
                AlmaLog.e(Exception("Tabs get updated from a sub page"))
            }
        }

        pageFragment.handleOptionalActionFromJson(response)

        // Called last, after the page and tabs are updated, just as fail calls it last.
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception)
    {
        dialog.safeDismiss()

        pageFragment.showErrorDialog(error)

        ActionHandler.handleOnDone(dep)
    }

}

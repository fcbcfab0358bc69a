/*
 * Applies a "load more" response to the current page. The load_more_link and the groups are read
 * from the nested "page" object when it has that key, otherwise from the top level. The page's
 * link is replaced and the new groups are appended to the existing widgets. Both success and
 * failure broadcast REQUEST_FINALIZED and call ActionHandler.handleOnDone(dep).
 */
package nl.brileto.designtest

import android.app.Activity

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class ActionHandlerOpenInternLoadMoreLinkClosure(private val pageFragment: PageFragment,
                                     private val dep: ActionHandler.DepInjection, private val activity: Activity) : RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        // A "page" object that lacks load_more_link falls back to the top-level key, and a null
        // result later becomes Link.createNoActionLink().
        val loadMoreLink: JSONObject? = when {
            response.has("page") && response.getJSONObject("page").has("load_more_link") -> response.getJSONObject("page").optJSONObject("load_more_link")
            else -> response.optJSONObject("load_more_link")
        }

        // Groups use the same page-first lookup as the link but are checked separately, so they
        // may come from a different level.
        val groups: List<JSONObject> = when {
            response.has("page") && response.getJSONObject("page").has("groups") -> response.getJSONObject("page").getJSONObjectArray("groups")
            else -> response.getJSONObjectArray("groups")
        }

        //broadcast handlers ....
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))

        //replace load more link
        pageFragment.getPage()?.load_more_link = if (loadMoreLink != null) Link.apply(loadMoreLink) else Link.createNoActionLink()

        //append  list groups
        pageFragment.appendWidgets(groups)
        pageFragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        error.printStackTrace()
        // On failure the page keeps its existing link and widgets; only an error dialog is shown.
        pageFragment.showErrorDialogFromString(activity.getString(R.string.app_error_data_not_loaded))
        //broadcast handlers ....
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))
        ActionHandler.handleOnDone(dep)
    }
}

/*
 * Refreshes a page fragment's widgets in place from a server reply. On success, the reply's groups
 * replace the widgets and any optional action runs. On failure, an error dialog appears. Both
 * paths broadcast REQUEST_FINALIZED to the fragment's widgets and end with
 * ActionHandler.handleOnDone(dep).
 */
package nl.brileto.designtest

import android.app.Activity

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class ActionHandlerOpenInternLoadLinkClosure constructor(
        private val pageFragment: PageFragment,
        private val dep: ActionHandler.DepInjection, private val activity: Activity) : RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        val groups: List<JSONObject> = response.getJSONObjectArray("groups")

        //broadcast handlers ....
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))

        //replace list groups
        pageFragment.replaceWidgets(groups)
        pageFragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        error.printStackTrace()
        pageFragment.showErrorDialogFromString(activity.getString(R.string.app_error_data_not_loaded))
        //broadcast handlers ....
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit"))
        ActionHandler.handleOnDone(dep)
    }
}

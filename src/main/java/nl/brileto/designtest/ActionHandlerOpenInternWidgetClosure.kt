/*
 * Handles the reply to an inline widget submit. The reply's "widget" object is turned into a
 * widget that replaces optionWidget in every group of the page. The base page is then re-applied
 * so the change shows. Both success and failure broadcast REQUEST_FINALIZED and call handleOnDone.
 * Because of this, listeners are released however the request ends.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ProgressDialog
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class ActionHandlerOpenInternWidgetClosure internal constructor(private val dialog: ProgressDialog, private val pageFragment: PageFragment, private val optionWidget: Widget, private val activity: Activity, private val dep: ActionHandler.DepInjection) : RestClient.ResponseCallback
{
    override fun success(response: JSONObject)
    {
        dialog.safeDismiss()

        pageFragment.handleOptionalActionFromJson(response)

        (pageFragment.getPage(PageFragment.PageType.BOTH))?.let { page ->

            val jsonWidget = response.getJSONObject("widget")

            // The new widget is built against the same page whose groups it is placed into.
            val widget = WidgetClassFinder.apply(jsonWidget, page)

            // Every group is asked to swap, so the old widget is replaced wherever it appears.
            page.groups.forEach { group -> group.replaceWidget(optionWidget, widget) }
        }

        // The base page is re-applied even if the page above was null, and the user sees an error
        // when no base page exists.
        val basePage = pageFragment.getPage(PageFragment.PageType.BASE)
        if (basePage != null)
        {
            pageFragment.applyPage(basePage)
        }
        else
        {
            pageFragment.showErrorDialogFromString(activity.getString(R.string.app_error_data_not_loaded))
        }

        // Sent after the page is re-applied, so listeners see the updated widgets.
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit" ))

        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception)
    {
        dialog.safeDismiss()

        error.printStackTrace()

        pageFragment.showErrorDialog(error)

        // Sent on failure too, so waiting widgets are released either way.
        pageFragment.broadcastMessage(WidgetMessage(WidgetMessage.Type.REQUEST_FINALIZED, "from inline submit" ))

        ActionHandler.handleOnDone(dep)
    }
}

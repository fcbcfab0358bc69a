/*
 * Handles the reply to a widget delete request. Before this runs the widgets are already gone from
 * the page. Any outcome except a "result" of true puts them back through resetWidgets and shows a
 * toast. This covers false, a missing result and a network failure. handleOnDone is called in
 * every path.
 */
package nl.brileto.designtest

import android.app.Activity
import android.widget.Toast
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class ActionHandlerOpenInternWidgetDeleteClosure2 internal constructor(private val pageFragment: PageFragment, private val resetWidgets : ActionHandlerOpenInternWidgetDeleteClosure, private val activity: Activity, private val dep: ActionHandler.DepInjection) : RestClient.ResponseCallback
{
    override fun success(response: JSONObject)
    {
        pageFragment.handleOptionalActionFromJson(response)

        // A reply with no "result" key is treated as a failed delete.
        if(response.has("result"))
        {
            val result = response.getBoolean("result")
            AlmaLog.d("Delete Request response " + result.toString())
            // A true result needs no action, because the widgets were already removed.
            if(!result)
            {
                // when the request fails, restore the original list of widgets on the page.
                resetWidgets.resetWidgets()

                // The server's own message is shown when present; otherwise a generic
                // unknown-error text is used.
                if(response.has("message"))
                {
                    val message = response.getString("message")

                    Toast
                            .makeText(activity, message, Toast.LENGTH_LONG)
                            .show()
                }
                else
                {
                    Toast
                            .makeText(activity, R.string.app_error_unknown, Toast.LENGTH_LONG)
                            .show()
                }
            }
        }
        else
        {
            AlmaLog.d("Delete Request no result" )

            // When there is no result, assume the delete failed
            resetWidgets.resetWidgets()

            Toast
                    .makeText(activity, R.string.app_error_data_not_loaded, Toast.LENGTH_LONG)
                    .show()
        }

        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception)
    {
        AlmaLog.d("Delete Request fail")

        // When the request fails, restore the original list of widgets on the page.
        resetWidgets.resetWidgets()

        // getPage() is called without a page type, and !! throws NullPointerException if it
        // returns null. After resetWidgets, this applies that page once more.
        pageFragment.applyPage(pageFragment.getPage()!!)

        // A failure is reported to the user as a missing connection, whatever the exception was.
        Toast.makeText(activity, R.string.app_error_no_connection, Toast.LENGTH_LONG).show()

        ActionHandler.handleOnDone(dep)
    }
}

/*
 * Handles the REST reply to a swipe-link request. When the response carries a notification
 * message, it builds an AlertDialog on the widget's activity with a close button and an action
 * button; otherwise it does nothing. Failures are logged and no dialog is shown.
 */
package nl.brileto.designtest.widgets

import android.app.AlertDialog
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class DatingWidgetHandleSwipeLinkClosure(internal val widget: DatingWidget) : RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        // Absent keys fall back to defaults: the message and title to the sentinel "false", and
        // the button labels to "Cancel" and "View".
        val notification_message =
            response.getStringWithDefault("notification_message", "false")
        val notification_title =
            response.getStringWithDefault("notification_title", "false")
        val notification_close =
            response.getStringWithDefault("notification_close_button", "Cancel")
        val notification_action =
            response.getStringWithDefault("notification_action_button", "View")
        val notification_link = response.optLink("notification_link")

        // "false" means the server sent no notification to show
        if (notification_message != "false") {
            val builder = AlertDialog.Builder(widget.activity)
            builder.setTitle(notification_title)
            builder.setMessage(notification_message)


            builder.setNegativeButton(
                notification_close,
                DatingWidgetHandleSwipeLinkSuccessClosure1x1
            )
            // The action listener receives this closure and the notification link, so the positive
            // button works with the link parsed here.
            builder.setPositiveButton(
                notification_action,
                DatingWidgetHandleSwipeLinkSuccessClosure1x2(this, notification_link)
            )
            builder.show()
        }
    }

    override fun fail(error: Exception) {
        AlmaLog.e(error)

    }
}

/*
 * Reports the outcome of a REST call back to the option widget that started it, then closes the
 * action. Success and failure both send an UPDATE_VALUE_FROM_CALLBACK message tagged with the
 * widget's submitName. A status of 1 carries the "result" object. Any other status carries the
 * server's "message" text as "error" and is also toasted. A transport failure carries the
 * translated exception text and is also toasted and logged. Every path ends with
 * ActionHandler.handleOnDone(dep).
 */
package nl.brileto.designtest

import android.widget.Toast

import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Translations
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class ActionHandlerOpenInternCallbackClosure(private val optionWidget: Widget, private val dep: ActionHandler.DepInjection, private val pageFragment: PageFragment) : RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        // A missing status falls back to 33, so a response without one goes down the failure
        // branch.
        val status = response.optInt("status", 33)

        if (status == 1) {
            // Success!
            val message = WidgetMessage(WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK, "update")
            message.parameters.put("submit_name", optionWidget.submitName)
            message.parameters.put("result", response.optJSONObject("result"))
            optionWidget.onMessage(message)
        } else {
            // Failed
            val errorMessage = response.optString("message", "Unspecified error")
            val message = WidgetMessage(WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK, "update")
            message.parameters.put("submit_name", optionWidget.submitName)
            message.parameters.put("error", errorMessage)
            optionWidget.onMessage(message)
            Toast.makeText(dep.activity, errorMessage, Toast.LENGTH_LONG).show()
        }

        // This runs after either branch, so a follow-up action in the response still happens when
        // the status reports a failure.
        pageFragment.handleOptionalActionFromJson(response)
        ActionHandler.handleOnDone(dep)
    }

    override fun fail(error: Exception) {
        val errorString = Translations.errorTranslations(dep.activity, error)

        Toast.makeText(dep.activity, errorString, Toast.LENGTH_LONG).show()

        val message = WidgetMessage(WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK, "update")
        message.parameters.put("submit_name", optionWidget.submitName)
        message.parameters.put("error", errorString)
        optionWidget.onMessage(message)

        AlmaLog.e(error)

        ActionHandler.handleOnDone(dep)
    }
}

/*
 * Response callback for the no-rights submission: it logs the JSON with two-space indenting, or
 * logs the error.
 */
package nl.brileto.designtest.contactpicker

import nl.brileto.designtest.RestClient
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class ContactPickerActivitySubmitNoRightsClosure : RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        AlmaLog.d(response.toString(2))
    }

    override fun fail(error: Exception) {
        AlmaLog.e(error)
    }

}

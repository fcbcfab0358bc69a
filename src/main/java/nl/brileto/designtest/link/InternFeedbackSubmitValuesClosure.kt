/*
 * A response callback that only logs: the JSON result at debug level on success and the exception
 * on failure.
 */
package nl.brileto.designtest.link

import nl.brileto.designtest.RestClient
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class InternFeedbackSubmitValuesClosure internal constructor(): RestClient.ResponseCallback {
    override fun success(response: JSONObject) {
        AlmaLog.d("Got results $response")
    }

    override fun fail(error: Exception) {
        AlmaLog.e(error)
    }
}

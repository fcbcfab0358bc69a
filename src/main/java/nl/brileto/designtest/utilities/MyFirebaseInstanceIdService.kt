/*
 * Reacts to a refreshed FCM token by sending it to the server in the background. onTokenRefresh
 * reads the token and, when one is present, hands it to storeFcmToken. storeFcmToken posts the
 * token once for each kind of session token that SessionManager holds.
 */
package nl.brileto.designtest.utilities

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import java.io.IOException

import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.support.FormData

class MyFirebaseInstanceIdService : FirebaseInstanceIdService() {
    override fun onTokenRefresh() {

        val instance = FirebaseInstanceId.getInstance()
        val refreshedToken = instance.token

        // A null token is only logged, and nothing is sent to the server.
        if (refreshedToken == null) {
            AlmaLog.e(Exception("FCM could not refresh the token"))
        } else {
            AlmaLog.d("FCM refresh token received")
            storeFcmToken(refreshedToken)
        }
    }

    companion object {
        fun storeFcmToken(registrationId: String) {
            AlmaLog.d("Start FCM token transfer")

            // The requests run on a new thread, so network work stays off the caller's thread and
            // the caller returns before any transfer finishes.
            Thread(Runnable {
                try {
                    val data = FormData()
                    data.putAll(RestClient.defaultArguments())

                    data.put("regid", registrationId)
                    data.put("package", "nl.eventinsight.app708")

                    // The two checks are independent: with both tokens the FCM token goes to both
                    // URLs, and with neither nothing is sent. Only failures are handled, by
                    // logging them.
                    if (SessionManager.getInstance().hasToken()) {
                        RestClient.containerGCMRequest(RestClient.getBaseUrl(), data) { result -> result.fail({ AlmaLog.e(it) }) }
                    }
                    if (SessionManager.getInstance().hasContainerToken()) {
                        RestClient.containerGCMRequest(RestClient.getContainerUrl(), data) { result -> result.fail({ AlmaLog.e(it) }) }
                    }
                } catch (e: IOException) {
                    AlmaLog.e(e)
                }
            }).start()

        }
    }
}

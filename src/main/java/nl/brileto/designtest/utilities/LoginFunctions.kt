/*
 * Routes every login variant through the default RestClient connection, and all of them share one
 * kind of callback. Each entry point builds that callback first, which puts a progress dialog on
 * the given activity. It then starts the request. When the request ends, the callback closes the
 * dialog. On success it opens MainActivity with the server response; on failure it shows an alert
 * with a translated error message.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog

import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.safeDismiss
import nl.brileto.designtest.structure.AuthenticationResult
import nl.brileto.designtest.support.FormData

import org.json.JSONObject

object LoginFunctions {

    /**
     * Shows an alert whose only button has no listener, so tapping it just closes the dialog and
     * nothing else happens.
     */
    fun handleFailure(activity: Activity, error_message: String) {
        AlertDialog.Builder(activity).apply {
            setTitle(R.string.app_login_error_title)
            setMessage(error_message)
            setPositiveButton(R.string.app_back_text, null)
            setIcon(android.R.drawable.ic_dialog_alert)
            show()
        }
    }

    /**
     * The progress dialog appears as soon as this is called, before any request is sent, so
     * callers create the callback and pass it straight into a request. Both the success and
     * failure paths dismiss the dialog before acting, so it never outlives the request.
     */
    fun defaultRestResponseCallback(activity: Activity, loading_string: Int): RestClient.ResponseCallback {
        val dialog = ProgressDialog.show(activity, null, activity.getString(loading_string))
        return object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                dialog.safeDismiss()
                handleSuccess(activity, response)
            }

            override fun fail(error: Exception) {
                dialog.safeDismiss()
                handleFailure(activity, Translations.errorTranslations(activity, error))
            }
        }
    }

    private fun handleSuccess(activity: Activity, response: JSONObject) {
        // The JSON response is wrapped with null as the second value and passed to
        // startNewMainActivity together with the calling activity.
        val authenticationResult = AuthenticationResult(response, null)
        MainActivity.startNewMainActivity(activity, authenticationResult)
    }

    fun loginGuestOnlyApp(activity: Activity, url: String = "v3/view/authenticate") {
        RestClient.getDefaultConnection().loginWithGuest(defaultRestResponseCallback(activity, R.string.app_login_busy_guest), url)
    }

    /**
     * The app is identified to the server by its uniqueName converted to a string.
     */
    fun loginContainerRequest(activity: Activity, url: String = "v3/view/authenticate", app: ContainerAppData.App) {
        RestClient.getDefaultConnection().customContainerLogin(
                defaultRestResponseCallback(activity, R.string.app_login_busy_normal),
                url,
                app.uniqueName.toString()
        )
    }

    /**
     * Works like performLogin but also sends the app's uniqueName as app_id form data. Credentials
     * are trimmed, so "  bob " is sent as "bob".
     */
    fun performContainerLogin(activity: Activity, username: String, password: String, app: ContainerAppData.App) {
        RestClient.getDefaultConnection().loginWithCredentials(username.trim(), password.trim(), defaultRestResponseCallback(activity, R.string.app_login_busy_normal), FormData().put("app_id", app.uniqueName.toString()))
    }

    fun performLogin(activity: Activity, username: String, password: String) {
        RestClient.getDefaultConnection().loginWithCredentials(username.trim(), password.trim(), defaultRestResponseCallback(activity, R.string.app_login_busy_normal))
    }

    /**
     * The Facebook user id and token are passed untrimmed, unlike the credential logins.
     */
    fun performFacebookLogin(activity: Activity, userId: String, authToken: String) {
        RestClient.getDefaultConnection().loginWithFacebook(userId, authToken, defaultRestResponseCallback(activity, R.string.app_login_busy_facebook))
    }

    fun performLoginWithSessionToken(activity: Activity) {
        // No credentials are passed; the request relies on the current session, with the activity
        // given as context.
        RestClient.getDefaultConnection().loginWithCurrentSession(defaultRestResponseCallback(activity, R.string.app_login_busy_normal), context = activity)
    }
}

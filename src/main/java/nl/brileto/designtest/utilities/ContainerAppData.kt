/*
 * Fetches the user's saved environments and search hits from the REST API, and routes the app into
 * a chosen environment. getFavourites and getSearchResult both call
 * RestClient.reliableConnection.getNoStatus, turn each object under "results" into an App, and
 * report back through a Result callback. A response without "results" fails with "Invalid
 * response". openApp takes one of those Apps, asks its environmentUrl for startup data and, in the
 * callback, points RestClient.baseUrl at that environment before logging in or opening a screen.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.SessionManager
import nl.brileto.designtest.activities.EventInsightContainerButtonsActivity
import nl.brileto.designtest.activities.EventInsightiLoginFormActivity
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.support.FormData
import org.json.JSONObject
import java.io.Serializable

class ContainerAppData private constructor() {

    companion object {
        /**
         * Each read builds a new ContainerAppData and keeps none, which works because the class
         * holds no fields.
         */
        val instance: ContainerAppData
            get() = ContainerAppData()

        /**
         * Chooses the entry path from the startup data. A non-blank stored token resumes the
         * session. Otherwise it logs in as guest when autoLoginAsGuest is set, opens the buttons
         * screen when registrationAvailable is set, or else opens the login form. A null result is
         * only logged and nothing is started.
         */
        fun openApp(activity: Activity, app: App) {
            val progressDialog = ProgressDialog(activity)
            progressDialog.setTitle("Loading: ${app.name}")
            try {
                RestClient.statupRequest(app.environmentUrl) {
                    if (it != null) {
                        // Set before the login calls and screen launches below, so whatever runs
                        // next already sees this environment's URL.
                        RestClient.baseUrl = app.environmentUrl
                        // optString turns a missing "token" into an empty string, so it is usually
                        // the blank check, not the null check, that sends such an app to the other
                        // branches.
                        if (app.token != null && app.token.isNotBlank()) {
                            SessionManager.instance.updateSession(app.token)
                            LoginFunctions.performLoginWithSessionToken(activity)
                        } else {
                            if (it.autoLoginAsGuest) {
                                LoginFunctions.loginGuestOnlyApp(activity)
                            } else if (it.registrationAvailable) {
                                val intent = Intent(
                                    activity,
                                    EventInsightContainerButtonsActivity::class.java
                                )
                                intent.putExtra("app", app)
                                activity.startActivity(intent)
                            } else {
                                val intent = Intent(activity, EventInsightiLoginFormActivity::class.java)
                                intent.putExtra("app", app)
                                activity.startActivity(intent)
                            }
                        }
                    } else {
                        AlmaLog.e(
                            Exception(
                                "Did not get environment data back"
                            )
                        )
                    }
                    // Reached on both the null and non-null paths, so the dialog is dismissed
                    // whichever way the startup reply goes.
                    progressDialog.dismiss()
                }
            } catch (e: Exception) {
                // Only catches what escapes the statupRequest call itself, not what is thrown
                // later inside its callback.
                progressDialog.dismiss()
            }
        }
    }

    /**
     * A missing "user" object gives empty strings for both the name and the image in the
     * FavouriteRequest.
     */
    fun getFavourites(callback: Result<FavouriteRequest>) {
        val arguments = FormData()
        RestClient.reliableConnection.getNoStatus(
            "v3/view/environments",
            arguments,
            object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {
                    if (response.has("results")) {
                        val results = response.getJSONObjectArray("results")
                        val apps = results.map {
                            // Required fields are read with get*, so an entry lacking id, image,
                            // environment_url, title or subtitle throws inside success. token and
                            // start_screen_image fall back to an empty string.
                            App(
                                it.getInt("id"),
                                it.getString("image"),
                                it.getString("environment_url"),
                                it.getString("title"),
                                it.optString("token"),
                                it.getString("subtitle"),
                                it.optString("start_screen_image", "")
                            )
                        }

                        val user = response.optJSONObject("user")

                        callback.success(
                            FavouriteRequest(
                                apps,
                                user?.getString("full_name") ?: "",
                                user?.getString("image") ?: ""
                            )
                        )
                    } else callback.fail(Exception("Invalid response"))
                }

                override fun fail(error: Exception) {
                    // Only a status code error drops the container session before the error is
                    // passed on. Other failures leave the session as it is.
                    if (error is RestClient.StatusCodeException) {
                        SessionManager.instance.forgetContainerSessionInstance()
                    }
                    callback.fail(error)
                }
            })
    }

    fun getSearchResult(query: String, callback: Result<List<App>>) {
        val arguments = FormData()
        arguments.put("q", query)
        RestClient.reliableConnection.getNoStatus(
            "v3/view/environments/search",
            arguments,
            object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {
                    if (response.has("results")) {
                        val results = response.getJSONObjectArray("results")
                        val apps = results.map {
                            App(
                                it.getInt("id"),
                                it.getString("image"),
                                it.getString("environment_url"),
                                it.getString("title"),
                                it.optString("token"),
                                it.getString("subtitle"),
                                it.optString("start_screen_image", "")
                            )
                        }

                        callback.success(apps)
                    } else callback.fail(Exception("Invalid response"))
                }

                // Unlike getFavourites, a failure here never touches the session.
                override fun fail(error: Exception) {
                    callback.fail(error)
                }
            })
    }

    /**
     * fail accepts any Throwable, though the calls in this class only ever pass Exception
     * instances.
     */
    interface Result<T> {
        fun success(done: T)

        fun fail(error: Throwable)
    }

    data class FavouriteRequest(
        val apps: List<App>,
        val name: String,
        val image: String
    )

    /**
     * Built from one results entry: uniqueName takes "id", icon takes "image", name takes "title"
     * and date takes "subtitle". Serializable lets openApp put it in an Intent as the "app" extra.
     */
    data class App(
        val uniqueName: Int,
        val icon: String,
        val environmentUrl: String,
        val name: String,
        val token: String?,
        val date: String,
        val startScreenImage: String
    ) : Serializable
}

/*
 * Keeps the session (app token, container token, environment URL, stored authenticate JSON) in
 * PermanentStorage, calling load() on each access and writing changes back as a copy passed to
 * save(). handleSessionObject applies a server reply, saving each of token, container_token and
 * environment_url that differs from what is stored, and points RestClient at a new environment
 * URL. getFormDataParams turns the stored tokens back into request parameters. forgetSession tears
 * everything down and drops the shared instance that the companion's getInstance hands out.
 */
package nl.brileto.designtest

import android.content.Context
import android.content.SharedPreferences

import com.crashlytics.android.Crashlytics
import com.facebook.AccessToken
import com.facebook.login.LoginManager

import io.sentry.Sentry

import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.PermanentStorage

import org.json.JSONObject

public class SessionManager {
    /**
     * The only instance state; no session value is kept in a field, so each method reads storage
     * again.
     */
    private val permanentStorage = PermanentStorage()

    fun hasToken(): Boolean
    {
        // A stored token counts as present when it is non-null, even if it is empty.
        return permanentStorage.load().appToken != null;
    }



    fun hasContainerToken(): Boolean
    {
        return permanentStorage.load().containerToken != null;
    }


    fun getToken(): String?
    {
        var token = permanentStorage.load().appToken;

        return token;
    }
    
    fun forgetOnlyContainer() {
        // Unlike forgetContainerSessionInstance, this does not call forget().
        permanentStorage.forgetContainer()
    }

    fun forgetContainerSessionInstance() {
        // The companion's cached instance is kept; only forgetSession drops it.
        permanentStorage.forgetContainer()
        permanentStorage.forget()
    }

    fun forgetSession() {
        // The base URL is reset before storage is cleared, so later requests stop using an
        // environment URL saved by handleSessionObject.
        RestClient.setBaseUrl(RestClient.getContainerUrl())
        permanentStorage.forget()

        // Facebook logout runs only when an access token exists.
        if (AccessToken.getCurrentAccessToken() != null) {
            //User is logged in
            LoginManager.getInstance().logOut()
        }

        AppController.getInstance()?.cancelAllPendingRequests()

        AppController.getInstance()?.clearAllCaches()

        // The next getInstance() builds a new manager; callers still holding this object can keep
        // using it.
        forgetSessionInstance()
        ChatBuilder.forget()
        clearPlayground()
    }

    private fun clearPlayground() {
        // When AppController has no instance, prefs is null and nothing is removed.
        var prefs: SharedPreferences? = AppController.getInstance()?.getSharedPreferences("PlaygroundEvironmentStorage", Context.MODE_PRIVATE)
        if (prefs != null && prefs.contains( "environment")) {
            prefs.edit().remove("environment").apply()
        }

    }


    fun updateSession(token: String?)
    {
        var currentToken = permanentStorage.load().appToken;
        // A null token differs from a stored one, so passing null clears appToken and tags both
        // crash reporters with null.
        if(token != currentToken) {
            Crashlytics.setUserIdentifier(token)
            Sentry.getContext().addExtra("token", token)

            // Reloads and copies, so fields other than appToken keep their stored values.
            val session = permanentStorage.load()
            permanentStorage.save(session.copy(appToken = token))
        }
    }
    fun updateOverrideBaseUrl(baseurl: String?)
    {
        var currentToken = permanentStorage.load().appToken;
        if(baseurl != currentToken) {
            Crashlytics.setUserIdentifier(baseurl)
            val session = permanentStorage.load()
            permanentStorage.save(session.copy(eventUrl = baseurl))
        }
    }

    /**
     * Private; reached only from handleSessionObject.
     */
    private fun updateContainerSession(token: String)
    {
        var currentContainerToken = permanentStorage.load().containerToken;
        if(token != currentContainerToken) {
            Crashlytics.setUserIdentifier(token)
            val session = permanentStorage.load()
            permanentStorage.save(session.copy(containerToken = token))
        }
    }

    /**
     * Returns true if at least one of the three fields was saved. Example: stored appToken "a" and
     * eventUrl null, reply {"token":"a","environment_url":"x"}: the token is skipped, "x" is saved
     * and set on RestClient, and the result is true.
     */
    fun handleSessionObject(sessionObject: JSONObject) : Boolean {
        var updated = false;
        // This snapshot is used only for comparisons; the update calls below load and save on
        // their own, which leaves it stale.
        val session = permanentStorage.load()

        if (sessionObject.has("token")) {
            val token = sessionObject.getString("token")
            if (token != session.appToken) {
                // Writes go through getInstance(), which may be a different object from this one
                // after forgetSessionInstance.
                SessionManager.getInstance().updateSession(token);
                updated = true;
            }
        }

        if (sessionObject.has("container_token")) {
            val containerToken = sessionObject.getString("container_token")
            if (containerToken != session.containerToken) {
                SessionManager.getInstance().updateContainerSession(containerToken)
                updated = true;
            }
        }

        if (sessionObject.has("environment_url")) {
            val environmentUrl = sessionObject.getString("environment_url")
            if (environmentUrl != session.eventUrl) {
                // Reload so tokens saved above are not overwritten
                permanentStorage.save(permanentStorage.load().copy(eventUrl = environmentUrl))
                RestClient.setBaseUrl(environmentUrl)
                updated = true;
            }
        }

        return updated;
    }

    fun getEnvironmentUrl(): String? {
        return permanentStorage.load().eventUrl
    }

    fun getAuthenticate(): JSONObject? {
        val authenticateJsonString = permanentStorage.load().authenticateJson
        // Null or blank yields null; non-blank text that is not valid JSON makes the JSONObject
        // constructor throw JSONException.
        if (authenticateJsonString == null || authenticateJsonString.isBlank()) {
            return null
        }
        return JSONObject(authenticateJsonString)
    }

    fun setAuthenticate(json: JSONObject) {
        val session = permanentStorage.load()
        permanentStorage.save(session.copy(authenticateJson = json.toString()))
    }



    /**
     * A key is added only when its token is stored; with neither stored, the FormData is empty.
     */
    fun getFormDataParams(): FormData {
        var formData = FormData();

        val session = permanentStorage.load()

        session.appToken?.let {
            formData.put("token", it)
        }

        session.containerToken?.let {
            formData.put("container_token", it)
        }


        return formData
    }

    companion object//Singleton class
    {
        private var session_manager: SessionManager? = null;

        fun getInstance(): SessionManager {
            if (this.session_manager == null) {
                this.session_manager = SessionManager()
            }
            return this.session_manager!!;
        }

        // The JVM getter is renamed to instanceProperty() so it does not clash with getInstance().
        @get:JvmName("instanceProperty") val instance: SessionManager get() = getInstance()

        fun forgetSessionInstance() {
            this.session_manager = null;
        }
    }
}

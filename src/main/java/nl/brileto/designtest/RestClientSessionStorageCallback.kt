package nl.brileto.designtest

import org.json.JSONObject

/**  * This class is specifically designed to handle the session storing. It stores the session data and
 * base url updates returned by the api before passing the response on
* @param callback the originalcallback
* */


class RestClientSessionStorageCallback(private val callback: RestClient.ResponseCallback) : RestClient.ResponseCallback
{
    override fun success(response: JSONObject)
    {
        if (response.has("session"))
        {
            val sessionData = response.getJSONObject("session")
            SessionManager.instance.handleSessionObject(sessionData)
        }
        if (response.has("update_base_url"))
        {
            RestClient.baseUrl = response.getString("update_base_url")
            SessionManager.instance.updateOverrideBaseUrl(response.getString("update_base_url"))
        }
        SessionManager.instance.setAuthenticate(response)
        callback.success(response)
    }

    override fun fail(error: Exception)
    {
        callback.fail(error)
    }
}

/*
 * Logs the raw upload response, then parses it into a JSONObject for callback.success.
 */
package nl.brileto.designtest

import nl.brileto.designtest.utilities.AlmaLog

internal class RestClientUploadResponseListener(private val callback: RestClient.ResponseCallback) : com.android.volley.Response.Listener<String>
{
    override fun onResponse(response: String)
    {
        AlmaLog.d("the returned data $response ")
        // Text that is not valid JSON goes to callback.fail. An exception thrown inside
        // callback.success is also caught here and passed to fail.
        try
        {
            callback.success(org.json.JSONObject(response))
        }
        catch (e: Exception)
        {

            callback.fail(e)
        }
    }
}

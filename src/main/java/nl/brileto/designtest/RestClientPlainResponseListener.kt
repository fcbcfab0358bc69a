/*
 * Passes each raw string response from Volley straight to the callback's success method, without
 * parsing it.
 */
package nl.brileto.designtest

import com.android.volley.Response

internal class RestClientPlainResponseListener(private val callback: RestClient.ResponseStringCallback) : Response.Listener<String>
{
    override fun onResponse(response: String)
    {
        callback.success(response)
    }
}

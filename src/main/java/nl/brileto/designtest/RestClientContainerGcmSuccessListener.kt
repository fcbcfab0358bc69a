/*
 * Adapts a Volley JSON success callback to the Try-based result function, wrapping each response
 * object in Try.Success.
 */
package nl.brileto.designtest

import nl.brileto.designtest.utilities.Try

internal class RestClientContainerGcmSuccessListener(private val result: (Try<org.json.JSONObject>) -> Unit) : com.android.volley.Response.Listener<org.json.JSONObject>
{
    override fun onResponse(response: org.json.JSONObject)
    {
        result.invoke(Try.Success<org.json.JSONObject>(response))
    }
}

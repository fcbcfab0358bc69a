/*
 * Adapts a Volley error callback to the Try-based result function, wrapping every VolleyError in
 * Try.Fail.
 */
package nl.brileto.designtest

import nl.brileto.designtest.utilities.Try

internal class RestClientContainerGcmErrorListener(private val result: (Try<org.json.JSONObject>) -> Unit) : com.android.volley.Response.ErrorListener
{
    override fun onErrorResponse(error: com.android.volley.VolleyError)
    {
        result.invoke(Try.Fail<org.json.JSONObject>(error))
    }
}

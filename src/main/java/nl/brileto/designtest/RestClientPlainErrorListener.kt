/*
 * Forwards each Volley error to the plain string callback's fail method, passing the VolleyError
 * itself.
 */
package nl.brileto.designtest

import com.android.volley.Response
import com.android.volley.VolleyError

internal class RestClientPlainErrorListener(private val callback: RestClient.ResponseStringCallback) : Response.ErrorListener
{
    override fun onErrorResponse(error: VolleyError)
    {
        callback.fail(error)
    }
}

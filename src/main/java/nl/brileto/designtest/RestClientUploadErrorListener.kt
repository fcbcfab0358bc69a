/*
 * Hands each Volley error from an upload straight to the callback's fail method, passing the
 * VolleyError itself.
 */
package nl.brileto.designtest

import com.android.volley.Response
import com.android.volley.VolleyError

internal class RestClientUploadErrorListener(private val callback: RestClient.ResponseCallback) : Response.ErrorListener
{
    override fun onErrorResponse(error: VolleyError)
    {
        callback.fail(error)
    }
}

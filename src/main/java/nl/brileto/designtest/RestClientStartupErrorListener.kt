/*
 * Logs a failed startup request through the client error log, then reports the failure by passing
 * null to result.
 */
package nl.brileto.designtest

import nl.brileto.designtest.utilities.AlmaLog

internal class RestClientStartupErrorListener(private val result: (nl.brileto.designtest.RestClient.Companion.StartupResponse?) -> Unit) : com.android.volley.Response.ErrorListener
{
    override fun onErrorResponse(error: com.android.volley.VolleyError)
    {
        AlmaLog.client_error(error)
        result.invoke(null)
    }
}

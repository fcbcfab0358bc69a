/*
 * Turns the startup JSON into a StartupResponse and hands it to result on every response. Missing
 * booleans read as false through optBoolean, and the two text fields get default strings when
 * absent.
 */
package nl.brileto.designtest

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor

import org.greenrobot.eventbus.EventBus

internal class RestClientStartupSuccessListener(private val prev: nl.brileto.designtest.RestClient.Companion.StartupResponse?, private val result: (nl.brileto.designtest.RestClient.Companion.StartupResponse) -> Unit) : com.android.volley.Response.Listener<org.json.JSONObject>
{

    override fun onResponse(response: org.json.JSONObject)
    {
        val retval = RestClient.Companion.StartupResponse(
                response.optBoolean("auto_login_as_guest"),
                response.optBoolean("registration_available"),
                response.getStringWithDefault("qr_fast_login", "Qr login"),
                response.getStringWithDefault("qr_login_text", "Scan the QR you have received by e-mail or on your badge to login"),
                response.optBoolean("auto_open_qr"),
                response.optBoolean("show_qr"),
                response.optColor("qr_gradient")
        )
        // Only broadcast when the startup values changed
        if(prev != retval)
        {
            // Because the event is sticky, subscribers that register later still receive the most
            // recent startup values.
            EventBus.getDefault().postSticky(retval)
        }
        result.invoke(retval)
    }


}

/*
 * Builds a form-encoded report about a request and posts it to a fixed debug endpoint through the
 * app's shared request queue. invoke runs inside Anko's async context. It fills one map with the
 * request type label, debugString, the app tag and the uuid, then adds the FormData fields. An
 * anonymous StringRequest returns that same map from getParams.
 */
package nl.brileto.designtest

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog

internal class RestClientPerformRequest(private val method: Int, private val debugString : String, private val parameters: FormData, private val callback: RestClient.ResponseCallback) : (org.jetbrains.anko.AnkoAsyncContext<RestClient>) -> Unit
{

    override fun invoke(context: org.jetbrains.anko.AnkoAsyncContext<RestClient>)
    {
        with(HashMap<String, String>())
        {
            this["request_test_type"] = if (method == Request.Method.POST) "POST" else "GET"
            this["request_test_checksystem"] = debugString
            this["identifier"] = AppController.unique_tag
            // Falls back to "unknown" when the form has no uuid field.
            this["uuid"] = parameters["uuid"] ?: "unknown"

            // Runs after the fixed keys are set, so a form field named uuid, identifier or
            // request_test_type replaces the value set above.
            parameters.toList().forEach {
                this[it.name] = it.value
            }
            // The request is sent as POST whatever method is; method only picks the
            // request_test_type label. The reply is logged only when it is not "OK".
            val request = object : StringRequest(Request.Method.POST, "https://debug-host.example/checksystem/debug/insert/", Response.Listener{ data ->
                if (data != "OK")
                {
                    AlmaLog.d("THE PROXY DID NOT GET `OK` BACK!!!\n values:\n")
                    AlmaLog.d(data)
                } }, Response.ErrorListener(VolleyError::printStackTrace))
            {
                override fun getParams(): MutableMap<String, String>
                {
                    return this@with
                }
                override fun getHeaders(): Map<String, String>
                {
                    val headers = HashMap<String, String>()
                    headers["Content-Type"] = "application/x-www-form-urlencoded"
                    return headers
                }
            }
            // When instance is null nothing is enqueued and callback is not called. Only a
            // NullPointerException thrown while enqueueing reaches callback.fail.
            if(AppController.instance != null)
            {
                try
                {
                    AppController.instance!!.enqueueRequest(request)
                }
                catch (e: NullPointerException)
                {
                    AlmaLog.e(e)
                    callback.fail(Exception("Could not find the connection"))
                }
            }
        }
    }
}

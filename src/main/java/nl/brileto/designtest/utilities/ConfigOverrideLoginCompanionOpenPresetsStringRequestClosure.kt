/*
 * Volley string request that hands its method, URL and both listeners straight to StringRequest
 * and overrides nothing, so Volley's normal success and error callbacks apply; the other
 * constructor values are kept only as private fields.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import java.util.concurrent.atomic.AtomicReference

/**
 * The second and third classes in this package implement the matching success and error listener
 * types.
 */
class ConfigOverrideLoginCompanionOpenPresetsStringRequestClosure(
    private val companion: ConfigOverrideLogin.Companion,
    private val url: String,
    private val currentName: String,
    private val dialogBuilder: AlertDialog.Builder,
    private val layout: View,
    private val activity: Activity,
    private val dialog: AtomicReference<Dialog?>,
    method: Int,
    requestUrl: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener): StringRequest(method, requestUrl, listener, errorListener) {

}

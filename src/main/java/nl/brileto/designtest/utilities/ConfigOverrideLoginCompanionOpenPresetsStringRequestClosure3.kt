/*
 * Error listener that shows the Volley error's message in a short toast, with fixed text when the
 * message is null.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError

class ConfigOverrideLoginCompanionOpenPresetsStringRequestClosure3(private val activity: Activity) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        Toast.makeText(activity, error.message ?: "Unknown errror", Toast.LENGTH_SHORT).show()
    }
}

/*
 * Shows the given exception's message in a long toast on the supplied activity; the View is
 * ignored.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import android.widget.Toast

class PageFragmentOpenInPageTabFailClosure2x1(private val error: Exception) : (Activity, View) -> Unit {
    override fun invoke(activity: Activity, currentView: View) {
        Toast.makeText(activity, error.message, Toast.LENGTH_LONG).show()
    }

}

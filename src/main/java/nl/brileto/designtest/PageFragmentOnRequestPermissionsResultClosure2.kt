/*
 * Shows a long toast telling the user the action is cancelled because required permissions were
 * not granted.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import android.widget.Toast

object PageFragmentOnRequestPermissionsResultClosure2 : (Activity, View) -> Unit {
    override fun invoke(activity: Activity, currentView: View) {
        Toast.makeText(activity, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show()
    }

}

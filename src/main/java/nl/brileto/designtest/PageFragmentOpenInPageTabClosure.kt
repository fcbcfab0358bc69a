/*
 * Hides the soft keyboard, but only when the activity currently has a focused view; the View is
 * unused.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import nl.brileto.designtest.extensions.hideKeyboard

object PageFragmentOpenInPageTabClosure : (Activity, View) -> Unit {
    override fun invoke(activity: Activity, currentView: View) {
        if(activity.currentFocus != null) {
            activity.hideKeyboard()
        }
    }

}

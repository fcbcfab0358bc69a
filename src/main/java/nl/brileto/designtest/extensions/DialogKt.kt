/*
 * Dismisses the dialog only while it is showing, and logs any exception from dismiss instead of
 * rethrowing it.
 */
package nl.brileto.designtest.extensions

import android.app.Dialog

import nl.brileto.designtest.utilities.AlmaLog

fun Dialog.safeDismiss() {
    if (isShowing) {
        try {
            dismiss()
        } catch (e: Exception) {
            AlmaLog.e(e)
        }
    }
}

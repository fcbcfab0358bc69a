/*
 * Called with an activity and a view, it logs the throwable and shows an alert. The alert's
 * translated message depends on the Volley error type, and any other error falls back to its own
 * message.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.AlertDialog
import android.view.View

import com.android.volley.NetworkError
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError

import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Translations

internal class PageFragmentShowErrorDialogClosure(private val error: Throwable) : (Activity, View) -> Unit {
    override fun invoke(activity: Activity, view: View) {
        AlmaLog.e(error)
        val alertDialog = AlertDialog.Builder(activity)
        // NoConnectionError is a Volley subclass of NetworkError, so it must be tested first or
        // the generic data message would win.
        when (error) {
            is NoConnectionError -> alertDialog.setMessage(Translations.getString(activity, R.string.app_error_no_connection))
            is NetworkError -> alertDialog.setMessage(Translations.getString(activity, R.string.app_error_data_not_loaded))
            is TimeoutError -> alertDialog.setMessage(Translations.getString(activity, R.string.app_error_timeout))
            else -> alertDialog.setMessage(error.message)
        }
        // A null listener means Ok only dismisses the dialog.
        alertDialog.setPositiveButton("Ok", null)
        alertDialog.show()
    }
}

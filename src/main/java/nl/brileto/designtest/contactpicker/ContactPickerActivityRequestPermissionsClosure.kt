/*
 * Handles the outcome of a Dexter contacts-permission request for a ContactPickerActivity and
 * drives the follow-up UI. A grant hands control to a background closure that holds this listener,
 * so it can reach the activity and progress dialog. A denial first reports the missing rights,
 * then either closes the picker (permanent) or offers a retry snackbar. A rationale request shows
 * a one-button dialog that receives the permission token. The progress dialog is hidden on the
 * denial and rationale paths.
 */
package nl.brileto.designtest.contactpicker

import android.app.ProgressDialog
import android.os.AsyncTask
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AlmaLog

class ContactPickerActivityRequestPermissionsClosure(
    val activity: ContactPickerActivity,
    val progress: ProgressDialog
) : PermissionListener {
    override fun onPermissionGranted(response: PermissionGrantedResponse) {
        // AsyncTask.execute runs the runnable on the shared serial background executor, so this
        // callback returns at once and keeps the UI thread free.
        AsyncTask.execute(ContactPickerActivityRequestPermissionsOnPermissionGrantedClosure1x1(this))
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse) {
        AlmaLog.d("No permission maps")
        // Runs for both permanent and temporary denial, before either UI branch.
        activity.submitNoRights()
        if (response.isPermanentlyDenied) {
            Toast.makeText(activity, R.string.app_contact_no_access, Toast.LENGTH_LONG).show()
            // A permanent denial cannot be retried from here, so the picker is closed right after
            // the toast is queued.
            activity.finish()
        } else {
            // The activity layout must contain R.id.coordinatorLayout; LENGTH_INDEFINITE keeps the
            // snackbar up until its action is used or it is dismissed.
            val snackbar = Snackbar.make(activity.findViewById<CoordinatorLayout>(R.id.coordinatorLayout), R.string.app_contact_request_title, Snackbar.LENGTH_INDEFINITE)
            snackbar.setAction("Try again", ContactPickerActivityRequestPermissionsOnPermissionDeniedClosure1x1(this))
            snackbar.show()
        }
        progress.hide()
    }

    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken?) {
        val alert = AlertDialog.Builder(activity).create()
        alert.setTitle(R.string.app_contact_request_title)
        alert.setMessage(activity.getString(R.string.app_contact_request_text))
        // The token may be null and is passed on as is; this positive button is the dialog's only
        // button.
        alert.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.app_contact_request_ok), ContactPickerActivityRequestPermissionsOnPermissionRationaleShouldBeShownClosure1x1(token))
        alert.show()
        progress.hide()
    }
}

/*
 * Failure callback for the image upload: it closes the progress dialog so it does not stay open,
 * then logs the exception.
 */
package nl.brileto.designtest.activities

import android.app.ProgressDialog

import com.google.android.gms.tasks.OnFailureListener

import nl.brileto.designtest.utilities.AlmaLog

internal class ChatScreenActivityUploadImageClosure2(private val progressDialog: ProgressDialog) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        progressDialog.dismiss()
        AlmaLog.e(exception)
    }
}

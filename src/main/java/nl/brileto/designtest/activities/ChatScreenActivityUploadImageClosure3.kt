/*
 * Progress callback for the image upload that shows the bytes sent so far as a whole percentage in
 * the dialog.
 */
package nl.brileto.designtest.activities

import android.app.ProgressDialog

import com.google.firebase.storage.OnProgressListener
import com.google.firebase.storage.UploadTask

internal class ChatScreenActivityUploadImageClosure3(private val progressDialog: ProgressDialog) : OnProgressListener<UploadTask.TaskSnapshot> {
    override fun onProgress(taskSnapshot: UploadTask.TaskSnapshot) {
        // Multiplying by 100.0 keeps the math in floating point, so 512 of 2048 bytes gives 25.0,
        // which is cut to 25.
        val progress = (100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount).toInt()
        progressDialog.setMessage("Uploaded $progress%")
    }
}

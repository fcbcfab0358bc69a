/*
 * Completes an image upload from the chat screen by turning the stored file into a photo message.
 * Once the upload succeeds, it asks storage for the file's download URL. It then gets the database
 * and commits a message to the activity's current thread holding that URL, the local file's sizes
 * and the current time. The progress dialog closes when the URL lookup ends; if the database call
 * fails, the uploaded file is deleted again.
 */
package nl.brileto.designtest.activities

import android.app.ProgressDialog
import android.net.Uri
import android.widget.EditText
import android.widget.Toast

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask

import java.util.Date

import nl.brileto.designtest.R
import nl.brileto.designtest.chat.models.ChatMessage
import nl.brileto.designtest.chat.models.ChatThreadGroup
import nl.brileto.designtest.chat.models.ChatThreadPersonal
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.utilities.AlmaLog

internal class ChatScreenActivityUploadImageClosure(private val activity: ChatScreenActivity, private val reference: StorageReference, private val progressDialog: ProgressDialog, private val filePath: Uri) : OnSuccessListener<UploadTask.TaskSnapshot> {
    override fun onSuccess(taskSnapshot: UploadTask.TaskSnapshot?) {
        // The dialog is dismissed as soon as the URL lookup completes, whether it succeeded or
        // failed.
        reference.downloadUrl.addOnCompleteListener { links ->
            progressDialog.dismiss()
            if (links.isSuccessful) {
                // The result is nullable; if it is null, toString() below yields the text "null".
                val uploadedPhotoLink: Uri? = links.result
                ChatBuilder.getDatabase { pair ->
                    pair.success { (database, _) ->
                        AlmaLog.d("Uploaded $uploadedPhotoLink")
                        // Sizes come from the local file URI, and a null result leaves both size
                        // fields of the message null.
                        val dimensions = activity.getSizes(filePath)
                        AlmaLog.d("IMAGE SIZES $dimensions")
                        val threadObject = activity.getChatThread()

                        // Personal and group threads build the same photo message, flagged false,
                        // with the thread's fromId as sender; any other thread type throws.
                        val message =
                            when (threadObject) {
                                is ChatThreadPersonal -> ChatMessage(uploadedPhotoLink.toString(), threadObject.fromId, false, "photo", dimensions?.first, dimensions?.second, Date().time)
                                is ChatThreadGroup -> ChatMessage(uploadedPhotoLink.toString(), threadObject.fromId, false, "photo", dimensions?.first, dimensions?.second, Date().time)
                                else -> throw Exception("Crash on photo place")
                            }

                        threadObject.commitNewMessage(database, message) {
                            it.success {
                                // The chat input box is cleared only after the commit reports
                                // success.
                                activity.findViewById<EditText>(R.id.edittext_chatbox).setText("")
                            }.fail {
                                Toast.makeText(activity, it.message, Toast.LENGTH_LONG).show()
                            }
                        }
                    }.fail {
                        AlmaLog.e(it)
                        // The upload already finished, so the stored file is removed to leave no
                        // image without a message.
                        reference.delete()
                    }
                }
            } else {
                AlmaLog.e(links.exception)
            }
        }
    }
}

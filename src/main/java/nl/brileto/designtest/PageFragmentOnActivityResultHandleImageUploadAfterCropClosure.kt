/*
 * Uploads the cropped image at resultUri to url and reports to the fragment's widgets through
 * broadcast WidgetMessages: ONUPLOAD on success, UPLOAD_ERROR on failure, and PROGRESS while
 * sending. On success the fragment's nextUploadIsSecondShape flag selects which configured submit
 * name is reported. If a second name exists and the first shape was just sent, the flag is set and
 * a new crop starts, so a second upload follows through this same closure.
 */
package nl.brileto.designtest

import android.app.Activity
import android.net.Uri
import android.view.View
import java.io.File
import org.json.JSONObject
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Translations
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

class PageFragmentOnActivityResultHandleImageUploadAfterCropClosure(val fragment: PageFragment, private val url: String, val resultUri: Uri) : (Activity, View) -> Unit {
    override fun invoke(activity: Activity, currentView: View) {
        if(AppController.is_test_app()) {
            AlmaLog.d("Upload after Crop: " + url)
        }
        RestClient.defaultConnection.doFileUploadRequest(url, "no_file_set", File(resultUri.path), object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                AlmaLog.d(response.toString(2))
                val fallback = resultUri.toString()
                // A missing upload URL becomes an empty string and a missing image_id becomes 0;
                // the local uri string is always sent as fallback.
                val url = response.getStringWithDefault("upload", "")
                val image_id = response.optInt("image_id", 0)
                val message = WidgetMessage(WidgetMessage.Type.ONUPLOAD, "upload")
                message.parameters["url"] = url
                message.parameters["image_id"] = image_id
                // uploadUrlForImages must be set before an upload succeeds, or the !! throws
                // inside the callback.
                val submit_name = if(fragment.nextUploadIsSecondShape) {
                    fragment.uploadUrlForImages!!.name2
                }
                else {
                    fragment.uploadUrlForImages!!.name1
                }
                message.parameters["submit_name"] = submit_name
                message.parameters["fallback"] = fallback
                fragment.broadcastMessage(message)
                AlmaLog.d("SECOND CROP ${fragment.nextUploadIsSecondShape} ${fragment.uploadUrlForImages?.name2}")
                // When a second shape is configured, crop and upload it after the first one
                if(!fragment.nextUploadIsSecondShape && !(fragment.uploadUrlForImages?.name2?: "").isBlank()) {
                    fragment.nextUploadIsSecondShape = true
                    fragment.startCropImageActivity()
                }
            }

            override fun fail(error : Exception) {
                error.printStackTrace()
                AlmaLog.e(error)
                val message = WidgetMessage(WidgetMessage.Type.UPLOAD_ERROR, "upload")
                // The first closure fills in the error text from AlmaLog.printFriendlyError and
                // falls back to the translated photo-upload error when that returns null.
                fragment.onActivityAvailable({ a, _ ->
                    message.parameters["error"] = AlmaLog.printFriendlyError(error) ?: Translations.getString(a, R.string.app_error_photo_upload)
                }, PageFragmentOnActivityResultHandleImageUploadAfterCropFailClosure1x1x2(message))
                fragment.broadcastMessage(message)
            }
        }, { progress : Long, percentage : Int ->
            val message = WidgetMessage(WidgetMessage.Type.PROGRESS, "upload")
            // Only the percentage is sent, as a string; the progress value is ignored.
            message.parameters["progress"] = percentage.toString()
            fragment.broadcastMessage(message)
        })
    }

}

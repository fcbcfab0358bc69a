/*
 * Runs a three-step image upload: pick one image with ImagePicker, crop it with CropImage
 * according to a shape setting, then upload the cropped file through RestClient. An instance only
 * holds the settings and a listener. requestImagePicker copies both into companion fields, and the
 * static result handlers read those fields, so only the most recent request's settings and
 * listener are live. The host activity gets the picker and crop results and must hand them to
 * handleAfterPickStartCrop and postCropImageUpload, told apart by IMAGE_RETURN_CODE and
 * IMAGE_CROP_CODE. The listener gets success, or cancel and then error on failures.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.esafirm.imagepicker.features.ImagePicker
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import java.io.File
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class ImageUploadPubSub(val settings: UploadSettings) {
    private var response: Response? = null
    /**
     * Call this before requestImagePicker, because the listener is copied when the picker is
     * requested; a later call does not reach an upload already under way.
     */
    fun setOnImageUploadListener(responseCallback: Response) {
        this.response = responseCallback
    }

    fun requestImagePicker(widget: Widget){
        widget.activity?.let { requestImagePicker(it) }
    }

    fun requestImagePicker(activity: Activity) {
        // These shared slots are overwritten, so a second instance that requests before the first
        // finishes takes over the crop settings and callbacks.
        currentActive = this.settings
        activeResponse = this.response
        ImagePicker.create(activity).single().folderMode(true).limit(1).start(IMAGE_RETURN_CODE)
    }

    companion object {
        private var currentActive: UploadSettings? = null
        private var activeResponse: Response? = null
        val TAG = "IMG_UPLOAD"
        val IMAGE_RETURN_CODE = 6544
        val IMAGE_CROP_CODE = 6545
        /**
         * requestCode is not checked here, so the caller must route only picker results to this
         * method. On RESULT_OK with data, the first picked image's path becomes a file Uri for
         * cropping. A cancel only calls cancel; any other result calls cancel and then error.
         */
        fun handleAfterPickStartCrop(requestCode: Int, resultCode: Int, data: Intent?, activity: Activity){
            AlmaLog.d("${TAG}start after select ")
            if (resultCode == Activity.RESULT_OK && data != null) {
                val images = ImagePicker.getImages(data)
                AlmaLog.d("${TAG}Image picker $images")
                val uri = Uri.fromFile(File(images.first().path))
                AlmaLog.d("${TAG}Image picker uri $uri")
                startCropImageActivity(uri, activity)
            } else {
                if (resultCode == Activity.RESULT_CANCELED) {
                    AlmaLog.d("Image Upload Canceled")
                    activeResponse?.cancel()
                } else {
                    AlmaLog.e(Exception("Not RESULT OK $resultCode $data"))
                    activeResponse?.cancel()
                    activeResponse?.error(Exception("Some error occurred during the picking of an image"))
                }
            }
        }

        private fun startCropImageActivity(imageUri: Uri, activity: Activity) {
            currentActive?.let {
                // This is the aspect-ratio width against a fixed height of 100: "heading" gives
                // 170:100, and every other shape, unknown ones included, gives a square 100:100.
                val complete = when (it.shape) {
                    "square" -> 100
                    "rectangular" -> 100
                    "round" -> 100
                    "heading" -> 170
                    else -> 100
                }
                AlmaLog.d("${TAG}Starting image crop $imageUri")
                // Only "round" crops as an oval; the ratio is locked for every shape except
                // "rectangular", which leaves it unlocked.
                activity.startActivityForResult(
                    CropImage.activity(imageUri)
                        .setAspectRatio(complete, 100)
                        .setCropShape(
                            if (it.shape == "round") CropImageView.CropShape.OVAL
                            else CropImageView.CropShape.RECTANGLE
                        )
                        .setFixAspectRatio(it.shape != "rectangular")
                        .getIntent(activity), IMAGE_CROP_CODE
                )

            } ?: kotlin.run {
                // Reached when no request has set currentActive; the listener gets cancel and then
                // error.
                activeResponse?.cancel()
                val e = Exception("Starting crop without settings")
                AlmaLog.e(e)
                activeResponse?.error(e)
            }
        }

        fun postCropImageUpload(data: Intent?, resultCode: Int, activity: Activity) {
            // The result is parsed before resultCode is checked because both the OK branch and the
            // error branch read from it.
            val result = CropImage.getActivityResult(data)
            AlmaLog.d("Intent data ${data?.getStringExtra("output")}")
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val resultUri = result.uri
                    AlmaLog.d("${TAG}Starting image upload $resultUri")
                    // A null link from missing settings is rejected inside uploadImage as an empty
                    // url.
                    uploadImage(currentActive?.link, resultUri, activity)
                }
                Activity.RESULT_CANCELED -> {
                    activeResponse?.cancel()
                    AlmaLog.d("Post Crop Image Upload Canceled")
                }
                CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE -> {
                    val error = result.error
                    activeResponse?.cancel()
                    activeResponse?.error(error)
                }
                else -> {
                    activeResponse?.cancel()
                    AlmaLog.e(Exception("Unknown uploadImagecallback $data $resultCode"))
                }
            }
        }


        /**
         * Uploads the cropped local image to the given upload link.
         */
        private fun uploadImage(uploadLink: String?, resultUri: Uri, activity: Activity) {
            if (uploadLink.isNullOrBlank()) {
                val e = Exception("The upload url is empty")
                AlmaLog.e(e)
                activeResponse?.cancel()
                activeResponse?.error(e)
                return
            }

            // Each default RestClient argument is appended as a query parameter, and any query
            // already in the link is kept.
            val urlBuilder = Uri.parse(uploadLink).buildUpon()

            for (additionalQuery in RestClient.defaultArguments().toList()) {
                urlBuilder.appendQueryParameter(additionalQuery.name, additionalQuery.value)
            }

            val uploadUrl = urlBuilder.build().toString()
            AlmaLog.d("${TAG} UPLOAD URL: $uploadUrl")
            // The file name argument is the fixed "no_file_set". The progress lambda ignores its
            // values, so Response.progress is not called in this flow.
            RestClient.getReliableConnection().doFileUploadRequest(
                uploadUrl,
                "no_file_set",
                File(resultUri.path),
                object : RestClient.ResponseCallback {
                    override fun success(response: JSONObject) {
                        AlmaLog.d("${TAG} response ${response.toString(2)}")
                        // optInt yields 0 and optString an empty string when a key is missing, so
                        // a response without them is still reported as success.
                        val relay = Success(
                            response.optInt("image_id"),
                            response.optString("upload"),
                            resultUri
                        )
                        AlmaLog.d("${TAG} relay $relay")
                        activeResponse?.success(relay)
                    }

                    override fun fail(error: Exception) {
                        error.printStackTrace()
                        activeResponse?.cancel()
                        activeResponse?.error(error)
                    }
                }, { _, _ -> }
            )
        }
    }

    /**
     * shape selects the crop shape and ratio in startCropImageActivity; link is the upload
     * endpoint before the default query arguments are added.
     */
    data class UploadSettings(
        val link: String,
        val shape: String
    )

    data class Success(
        val imageId: Int?,
        val uploadResponse: String?,
        val imageResource: Uri?
    )

    /**
     * progress and cancel have empty defaults, so a listener needs only success and error; the
     * failure paths call cancel before error.
     */
    interface Response {
        fun progress(percentage: Int) {}
        fun success(result: Success)
        fun error(exception: Exception)
        fun cancel() {}
    }
}

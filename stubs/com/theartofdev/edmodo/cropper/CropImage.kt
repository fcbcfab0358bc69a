// Stands in for Android-Image-Cropper's CropImage (com.theartofdev.edmodo.cropper.CropImage): builds the Intent of
// CropImageActivity (declare it in the manifest) and reads its result.
package com.theartofdev.edmodo.cropper

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204

    internal const val EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE"
    internal const val EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X"
    internal const val EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y"
    internal const val EXTRA_FIX_ASPECT = "CROP_IMAGE_EXTRA_FIX_ASPECT"
    internal const val EXTRA_SHAPE = "CROP_IMAGE_EXTRA_SHAPE"
    internal const val EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI"
    internal const val EXTRA_RESULT_ERROR = "CROP_IMAGE_EXTRA_RESULT_ERROR"

    @JvmStatic
    fun activity(uri: Uri?): ActivityBuilder = ActivityBuilder(uri)

    /** Where a camera app may write a captured image (a file in the app's external cache), or null when there is none. */
    @JvmStatic
    fun getCaptureImageOutputUri(context: Context): Uri? {
        val dir = context.externalCacheDir ?: return null
        return Uri.fromFile(File(dir.path, "pickImageResult.jpeg"))
    }

    @JvmStatic
    fun getActivityResult(data: Intent?): ActivityResult = ActivityResult(
        data?.getParcelableExtra(EXTRA_SOURCE),
        data?.getParcelableExtra(EXTRA_RESULT_URI),
        data?.getSerializableExtra(EXTRA_RESULT_ERROR) as? Exception
    )

    class ActivityBuilder internal constructor(private val source: Uri?) {
        private var aspectX = 1
        private var aspectY = 1
        private var fixAspectRatio = false
        private var shape = CropImageView.CropShape.RECTANGLE

        /** Also fixes the aspect ratio, as the library does. */
        fun setAspectRatio(aspectRatioX: Int, aspectRatioY: Int): ActivityBuilder = apply {
            aspectX = aspectRatioX
            aspectY = aspectRatioY
            fixAspectRatio = true
        }

        fun setFixAspectRatio(fixAspectRatio: Boolean): ActivityBuilder = apply { this.fixAspectRatio = fixAspectRatio }

        fun setCropShape(cropShape: CropImageView.CropShape): ActivityBuilder = apply { shape = cropShape }

        fun getIntent(context: Context): Intent = Intent(context, CropImageActivity::class.java)
            .putExtra(EXTRA_SOURCE, source)
            .putExtra(EXTRA_ASPECT_X, aspectX)
            .putExtra(EXTRA_ASPECT_Y, aspectY)
            .putExtra(EXTRA_FIX_ASPECT, fixAspectRatio)
            .putExtra(EXTRA_SHAPE, shape.name)
    }

    class ActivityResult internal constructor(val originalUri: Uri?, private val resultUri: Uri?, private val resultError: Exception?) {
        /** The cropped image (only in a RESULT_OK result). */
        val uri: Uri
            get() = resultUri ?: throw NullPointerException("The crop result holds no image")

        /** Why cropping failed (in a CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE result). */
        val error: Exception
            get() = resultError ?: Exception("Cropping the image failed")
    }
}

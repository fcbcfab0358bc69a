// Stands in for Android-Image-Cropper's CropImageActivity (com.theartofdev.edmodo.cropper.CropImageActivity): shows the
// image cut to the asked aspect ratio (centred) with Crop/Cancel; Crop writes it as a JPEG to the cache dir and returns
// its Uri (RESULT_OK), a failure returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import java.io.File

class CropImageActivity : Activity() {
    private var cropped: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val source: Uri? = intent.getParcelableExtra(CropImage.EXTRA_SOURCE)
        try {
            val bitmap = contentResolver.openInputStream(source ?: throw IllegalArgumentException("No image to crop"))
                ?.use { BitmapFactory.decodeStream(it) } ?: throw IllegalArgumentException("Could not read the image $source")
            cropped = centreCrop(bitmap)
        } catch (e: Exception) {
            returnError(source, e)
            return
        }
        val preview = ImageView(this).apply {
            adjustViewBounds = true
            setImageBitmap(cropped)
        }
        val buttons = LinearLayout(this).apply {
            gravity = Gravity.END
            addView(Button(context).apply {
                setText(android.R.string.cancel)
                setOnClickListener { setResult(RESULT_CANCELED); finish() }
            })
            addView(Button(context).apply {
                setText(android.R.string.ok)
                setOnClickListener { crop(source) }
            })
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(preview, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(buttons)
        })
    }

    private fun centreCrop(bitmap: Bitmap): Bitmap {
        if (!intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) return bitmap
        val ax = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1).coerceAtLeast(1)
        val ay = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1).coerceAtLeast(1)
        var w = bitmap.width
        var h = w * ay / ax
        if (h > bitmap.height) {
            h = bitmap.height
            w = h * ax / ay
        }
        w = w.coerceIn(1, bitmap.width)
        h = h.coerceIn(1, bitmap.height)
        return Bitmap.createBitmap(bitmap, (bitmap.width - w) / 2, (bitmap.height - h) / 2, w, h)
    }

    private fun crop(source: Uri?) {
        try {
            val out = File.createTempFile("cropped", ".jpg", cacheDir)
            out.outputStream().use { cropped!!.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra(CropImage.EXTRA_SOURCE, source).putExtra(CropImage.EXTRA_RESULT_URI, Uri.fromFile(out)))
            finish()
        } catch (e: Exception) {
            returnError(source, e)
        }
    }

    private fun returnError(source: Uri?, e: Exception) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.EXTRA_SOURCE, source).putExtra(CropImage.EXTRA_RESULT_ERROR, e))
        finish()
    }
}

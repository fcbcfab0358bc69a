// Stands in for esafirm ImagePicker's picker screen (com.esafirm.imagepicker.features.ImagePickerActivity): lets the user choose
// image(s) with the system's document picker, copies them into the app's cache dir and returns them as Images.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import com.esafirm.imagepicker.model.Image
import java.io.File

class ImagePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val pick = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, intent.getIntExtra(EXTRA_LIMIT, 1) > 1)
            startActivityForResult(Intent.createChooser(pick, null), PICK)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != PICK) return
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        val uris = mutableListOf<Uri>()
        data.data?.let { uris += it }
        data.clipData?.let { clip -> for (i in 0 until clip.itemCount) clip.getItemAt(i).uri?.let { if (it !in uris) uris += it } }
        val images = ArrayList<Image>()
        try {
            uris.take(intent.getIntExtra(EXTRA_LIMIT, 1)).forEachIndexed { i, uri -> images += copy(uri, i.toLong()) }
        } catch (e: Exception) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        setResult(RESULT_OK, Intent().putExtra(EXTRA_SELECTED_IMAGES, images))
        finish()
    }

    private fun copy(uri: Uri, id: Long): Image {
        if (uri.scheme == "file" && uri.path != null) return File(uri.path!!).let { Image(id, it.name, it.path) }
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { c ->
            if (c.moveToFirst()) c.getString(0) else null
        } ?: "image$id.jpg"
        val dir = File(cacheDir, "imagepicker").apply { mkdirs() }
        val file = File(dir, "${System.currentTimeMillis()}_$name")
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return Image(id, name, file.path)
    }

    companion object {
        internal const val EXTRA_LIMIT = "imagepicker_limit"
        internal const val EXTRA_SELECTED_IMAGES = "selectedImages"
        private const val PICK = 1
    }
}

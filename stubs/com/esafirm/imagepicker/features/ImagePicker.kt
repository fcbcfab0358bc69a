// Stands in for esafirm ImagePicker 1.x/2.x (com.esafirm.imagepicker.features.ImagePicker): create(activity|fragment)...start(code)
// opens ImagePickerActivity (declare it in the manifest), and getImages(data) reads the picked images from its result.
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.esafirm.imagepicker.model.Image

abstract class ImagePicker {
    private var single = false
    private var folderMode = false
    private var limit = Int.MAX_VALUE

    fun single(): ImagePicker = apply { single = true }

    fun folderMode(folderMode: Boolean): ImagePicker = apply { this.folderMode = folderMode }

    fun limit(count: Int): ImagePicker = apply { limit = count }

    fun start(requestCode: Int) {
        startForResult(Intent(context(), ImagePickerActivity::class.java)
            .putExtra(ImagePickerActivity.EXTRA_LIMIT, if (single) 1 else limit), requestCode)
    }

    protected abstract fun context(): Context
    protected abstract fun startForResult(intent: Intent, requestCode: Int)

    private class ActivityPicker(private val activity: Activity) : ImagePicker() {
        override fun context(): Context = activity
        override fun startForResult(intent: Intent, requestCode: Int) = activity.startActivityForResult(intent, requestCode)
    }

    private class FragmentPicker(private val fragment: Fragment) : ImagePicker() {
        override fun context(): Context = fragment.requireContext()
        override fun startForResult(intent: Intent, requestCode: Int) = fragment.startActivityForResult(intent, requestCode)
    }

    companion object {
        @JvmStatic
        fun create(activity: Activity): ImagePicker = ActivityPicker(activity)

        @JvmStatic
        fun create(fragment: Fragment): ImagePicker = FragmentPicker(fragment)

        /** The picked images (empty when there are none). */
        @JvmStatic
        fun getImages(intent: Intent?): List<Image> {
            @Suppress("UNCHECKED_CAST")
            return (intent?.getSerializableExtra(ImagePickerActivity.EXTRA_SELECTED_IMAGES) as? ArrayList<Image>) ?: emptyList()
        }
    }
}

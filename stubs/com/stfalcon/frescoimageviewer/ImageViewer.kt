// Stands in for stfalcon FrescoImageViewer (com.stfalcon.frescoimageviewer.ImageViewer): a full-screen dialog with a pager of
// the images (Fresco drawee views, with the caller's hierarchy), the overlay view on top, telling the listener the shown image.
package com.stfalcon.frescoimageviewer

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.view.SimpleDraweeView

class ImageViewer<T> private constructor(private val builder: Builder<T>) {

    interface OnImageChangeListener {
        fun onImageChange(position: Int)
    }

    class Builder<T>(internal val context: Context, internal val images: List<T>) {
        internal var startPosition = 0
        internal var hierarchyBuilder: GenericDraweeHierarchyBuilder? = null
        internal var overlayView: View? = null
        internal var imageChangeListener: OnImageChangeListener? = null

        fun setStartPosition(position: Int): Builder<T> = apply { startPosition = position }

        fun setCustomDraweeHierarchyBuilder(hierarchyBuilder: GenericDraweeHierarchyBuilder): Builder<T> = apply { this.hierarchyBuilder = hierarchyBuilder }

        fun setOverlayView(view: View): Builder<T> = apply { overlayView = view }

        fun setImageChangeListener(listener: OnImageChangeListener): Builder<T> = apply { imageChangeListener = listener }

        fun show(): ImageViewer<T> = ImageViewer(this).also { it.show() }
    }

    fun show() {
        val context = builder.context
        val pager = ViewPager(context).apply {
            setBackgroundColor(0xFF000000.toInt())
            adapter = object : PagerAdapter() {
                override fun getCount(): Int = builder.images.size

                override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val image = SimpleDraweeView(context)
                    builder.hierarchyBuilder?.let { image.hierarchy = it.build() }
                    image.setImageURI(builder.images[position].toString())
                    container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    return image
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    container.removeView(obj as View)
                }
            }
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    builder.imageChangeListener?.onImageChange(position)
                }
            })
        }
        val root = FrameLayout(context)
        root.addView(pager, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        builder.overlayView?.let { overlay ->
            (overlay.parent as? ViewGroup)?.removeView(overlay)
            root.addView(overlay, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }
        pager.currentItem = builder.startPosition
        builder.imageChangeListener?.onImageChange(builder.startPosition)
        Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(root)
            show()
        }
    }
}

/*
 * Handles the result of a Glide bitmap load for an interactive map widget's view. On failure it
 * hides the progress bar, shows a toast and logs any exception. On success it draws the widget's
 * shapes onto a mutable copy of the bitmap and shows that copy in the ZoomageView. It then
 * schedules a delayed closure and registers a click callback, both carrying the bitmap's pixel
 * size.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ZoomageView
import nl.brileto.designtest.utilities.AlmaLog

class EiInternactiveMapWidgetConfigureViewAClosure(internal val widget: EiInternactiveMapWidget, internal val view: View): RequestListener<Bitmap> {
    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
        Toast.makeText(view.context, "Could not load image", Toast.LENGTH_LONG).show()
        if (e != null) AlmaLog.e(e)
        // Returning true tells Glide the failure is handled, so the target's own failure handling
        // is not invoked.
        return true
    }

    override fun onResourceReady(
        bitmap: Bitmap?,
        model: Any?,
        target: Target<Bitmap>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        if (bitmap != null) {
            view.findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
            // Bitmap.copy with mutable set to true gives drawShapesOnBitmap a bitmap it can draw
            // on, with the source's width and height passed as the drawing size.
            val drawableTMP = bitmap.copy(bitmap.config, true)
            widget.drawShapesOnBitmap(bitmap.width.toFloat(), bitmap.height.toFloat(), drawableTMP)

            val drawable = BitmapDrawable(view.resources, drawableTMP)
            view.findViewById<ZoomageView>(R.id.myZoomageView).setImageDrawable(drawable)

            val width = bitmap.width.toDouble()
            val height = bitmap.height.toDouble()
            val size = Pair(width, height)
            // The 200 ms delay runs the closure on the view's UI thread after the drawable has
            // been set, passing the source size as a Pair of doubles.
            view.findViewById<ZoomageView>(R.id.myZoomageView).postDelayed(EiInternactiveMapWidgetConfigureViewAOnResourceReadyClosure1x1(this, size), 200)

            view.findViewById<ZoomageView>(R.id.myZoomageView).setOnClickCallback(EiInternactiveMapWidgetConfigureViewAOnResourceReadyClosure1x2(this, width, height))
        }
        // True here means Glide does not also deliver the bitmap to the target, so this listener
        // alone updates the view.
        return true
    }
}

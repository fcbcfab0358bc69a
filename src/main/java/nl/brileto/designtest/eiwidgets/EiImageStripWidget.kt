/*
 * Lays out a vertical list of square thumbnails, in horizontal rows sized for four per screen
 * width, from the image list parsed into data. configureView empties the outer LinearLayout, reads
 * the display width, then builds one row per batch from batch(4). Each thumbnail opens a gallery
 * of all full images, starting at the one tapped.
 */
package nl.brileto.designtest.eiwidgets

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiImageStripWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil

import org.json.JSONObject

class EiImageStripWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiImageStripWidget(obj)

    override fun configureView(view: View) {
        val ll = view as LinearLayout
        // Clearing first keeps rows from piling up when the same view is configured again.
        ll.removeAllViews()
        val displayMetrics = DisplayMetrics()
        (ll.context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)

        // Each batch from batch(4) becomes its own horizontal row that spans the full width.
        data.images.asSequence().batch(4).forEach {
            val laWidget = LinearLayout(ll.context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
            }

            ll.addView(laWidget)

            // Subtracting 4 leaves room for the 2px margins on each side; at 1080px wide, 1080/4-4
            // = 266, plus 4 of margin is 270, so four cells fill 1080 exactly.
            val totalSize = (displayMetrics.widthPixels / 4) - 4

            it.forEach { image ->
                ImageHolder(ll.context, null).apply {
                    layoutParams = LinearLayout.LayoutParams(totalSize, totalSize)
                            .apply { this.setMargins(2, 2, 2, 2) }
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setImage(image.thumbnail)

                    setOnClickListener {
                        // The gallery gets every full image, not just this row's, and opens at
                        // this thumbnail's position; indexOf finds the first equal entry.
                        val images = data.images.map { it.image }
                        MediaServerUtil.openGallery(
                                it.context,
                                images.toList(),
                                data.images.indexOf(image))
                    }
                    laWidget.addView(this)
                }
            }
        }
    }

    override fun viewResourceIdentifier() = R.layout.ei_image_strip_widget
}

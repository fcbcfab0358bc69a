/*
 * Shows the "images" JSON array as square thumbnails, four per row, each opening a gallery of
 * every full-size image at its own position. Entries are parsed once in the constructor.
 * configureView rebuilds the rows from them, sizing each square from the display width.
 */
package nl.brileto.designtest.widgets

import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import org.json.JSONObject

/**
 * Widget to display image thumbnails in rows of four that open a gallery
 */
class ImageStripWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    class Image(obj: JSONObject) {
        val image = obj.getStringWithDefault("image", "")
        val thumbnail = obj.getStringWithDefault("thumbnail", "")
        val title = obj.getStringWithDefault("title", "")
    }

    /**
     * Reuses the grid widget's layout, whose root configureView casts to LinearLayout.
     */
    override fun viewResourceIdentifier() = R.layout.guest_widget

    val images = obj.getJSONObjectArray("images").map { Image(it) }

    override fun configureView(view: View) {
        with (view as LinearLayout) {
            removeAllViews()

            val displayMetrics = DisplayMetrics()
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

            for (batch in images.asSequence().batch(4)) {
                val viewRow = LinearLayout(context)
                viewRow.orientation = LinearLayout.HORIZONTAL
                viewRow.layoutParams = LinearLayout.LayoutParams(-1, -2)
                addView(viewRow)

                // Each square plus its 2 px margins on both sides takes a quarter of the screen.
                // At 1080 px wide, side is 266, and 266 + 4 = 270, four of which make 1080.
                val side = (displayMetrics.widthPixels/4 - 4)

                for (image in batch) {
                    val imageView = ImageHolder(context, null)
                    imageView.layoutParams = LinearLayout.LayoutParams(side, side).apply { setMargins(2, 2, 2, 2) }
                    // A blank thumbnail falls back to the full image URL.
                    imageView.setImage(if (image.thumbnail.isNotBlank()) { image.thumbnail } else { image.image })
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                    // The gallery receives all images, not just this row, and starts at this
                    // image's index in the whole list.
                    imageView.setOnClickListener { clicked ->
                        MediaServerUtil.openGallery(clicked.context, images.map { it.image }, images.indexOf(image))
                    }
                    viewRow.addView(imageView)
                }
            }
        }
    }
}

/*
 * Shows a page header with a background picture, an optional foreground image and white title and
 * subtitle labels, all read from JSON at construction. configureView first sizes the header holder
 * from header_type, then styles and fills the labels, and finally loads the images. When a
 * background is set, tapping the holder opens it in a gallery.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.setLabelOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class PageImageHeaderWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {

    val title: String = obj.getStringWithDefault("title", "")
    val subtitle: String = obj.getStringWithDefault("sub_title", "")
    val image: String = obj.getStringWithDefault("image", "")
    val background: String = obj.getStringWithDefault("background", "")
    val header_type: String = obj.getStringWithDefault("header_type", "normal")

    override fun configureView(view: View) {
        // Only the exact string "big" gives a 400dp height. Any other header_type, including the
        // default "normal", gives 200dp, converted to pixels for the current screen.
        val layoutParams = view.findViewById<RelativeLayout>(R.id.rel_header_holder).layoutParams
        layoutParams.height = if (header_type == "big") {
            view.context.convertDpToPixel(400f)
        } else {
            view.context.convertDpToPixel(200f)
        }
        // Assigning the params back makes the layout pick up the new height.
        view.findViewById<RelativeLayout>(R.id.rel_header_holder).layoutParams = layoutParams
        view.setBackgroundColor(Color.WHITE)
        view.findViewById<TextView>(R.id.titleLabel).setTextColor(AppColor.white().toInt())
        view.findViewById<TextView>(R.id.subtitleLabel).setTextColor(AppColor.white().toInt())

        view.findViewById<TextView>(R.id.titleLabel).setLabelOrHide(title)
        view.findViewById<TextView>(R.id.subtitleLabel).setLabelOrHide(subtitle)

        // With an empty background, neither the image nor the click listener is set here.
        if (background.isNotEmpty()) {
            view.findViewById<ImageHolder>(R.id.backgroundView).setImage(background)
            view.findViewById<RelativeLayout>(R.id.rel_header_holder).setOnClickListener {
                MediaServerUtil.openGallery(view.context, listOf(background))
            }
        }

        // Whitespace-only image values count as absent and hide the view with GONE, whereas
        // background is checked only for emptiness.
        if (image.isNotBlank()) {
            view.findViewById<ImageHolder>(R.id.imageView).visibility = View.VISIBLE
            view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
        } else {
            view.findViewById<ImageHolder>(R.id.imageView).visibility = View.GONE
        }
    }

    override fun viewResourceIdentifier() = R.layout.page_image_header_widget

}

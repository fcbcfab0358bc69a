package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setDefaultMask
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

/**
 * Row of a message list: image, title with a small text at the top right, and the message text
 */
class MessageRowWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val title = obj.getStringWithDefault("title", "")
    val text = obj.getStringWithDefault("text", "")
    val topRightText = obj.getStringWithDefault("top_right_text", "")
    val image = obj.getStringWithDefault("image", "")
    val mask = obj.optBoolean("mask", true)
    val link = obj.optLink("link")

    override fun separator_default(): Boolean = true

    override fun viewResourceIdentifier(): Int = R.layout.message_row_widget

    override fun configureView(view: View) {
        preloadLink(link)

        if (image.isBlank()) {
            view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.GONE
        } else {
            view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.VISIBLE
            view.findViewById<ImageHolder>(R.id.imageView).setBackgroundColor(AppColor.imageMaskBackground().toInt())
            view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
            view.findViewById<MaskableFrameLayout>(R.id.maskView).setDefaultMask(mask)
        }

        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.top_right_text).setTextOrHide(topRightText)
        view.findViewById<TextView>(R.id.top_right_text).setTextColor(AppColor.subtitleColor(this).toInt())
        view.findViewById<TextView>(R.id.text).setTextOrHide(text)
        view.findViewById<TextView>(R.id.text).setTextColor(AppColor.textColor(this).toInt())

        if (link.isDefined) {
            view.setRipple(this)
            view.findViewById<ImageHolder>(R.id.link).visibility = View.VISIBLE
            view.findViewById<ImageHolder>(R.id.link).setIcon("md-chevron-right", 24, AppColor.textColor(this))
        } else {
            view.findViewById<ImageHolder>(R.id.link).visibility = View.GONE
        }
    }

    override fun isSelectable(): Boolean = true

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }
}

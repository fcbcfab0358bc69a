package nl.brileto.designtest.widgets

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRippleWithDrawable
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

/**
 * A coupon shown as a card: image, title, subtitle and the coupon code
 */
class CouponWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val sub_title: String = obj.getStringWithDefault("sub_title", "")
    val code: String = obj.getStringWithDefault("code", "")
    val image: String = obj.getStringWithDefault("image", "")
    val card_color: AppColor = obj.optColor("background_color", AppColor.contrastColor(this))
    val text_color: AppColor = obj.optColor("text_color", AppColor.white())
    val link: Link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.coupon_widget

    override fun configureView(view: View) {
        preloadLink(link)

        val card = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(card_color.toInt(), card_color.lighten(80).toInt()))
        card.cornerRadius = 25f
        view.findViewById<LinearLayout>(R.id.coupon_card).setRippleWithDrawable(card, AppColor.highlightColor(this))

        if (image.isBlank()) {
            view.findViewById<ImageHolder>(R.id.coupon_image).visibility = View.GONE
        } else {
            view.findViewById<ImageHolder>(R.id.coupon_image).visibility = View.VISIBLE
            view.findViewById<ImageHolder>(R.id.coupon_image).setImage(image)
        }

        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(text_color.toInt())
        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(sub_title)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(text_color.toInt())
        view.findViewById<TextView>(R.id.code).setTextOrHide(code)
        view.findViewById<TextView>(R.id.code).setTextColor(text_color.toInt())

        view.findViewById<LinearLayout>(R.id.coupon_card).setOnClickListener {
            openLink(link)
        }
    }
}

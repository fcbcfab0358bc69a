/*
 * Shows a product's title, HTML price and description. When the JSON carries a link, the whole row
 * gets a ripple and a trailing icon, and a tap opens that link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setHtml
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ProductPriceWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {
    internal override fun viewResourceIdentifier(): Int {
        return R.layout.product_price_widget
    }

    /**
     * The default contains an HTML entity, so it depends on price being set through setHtml below
     * rather than as plain text.
     */
    val price = obj.getStringWithDefault("price","&euro; ??,??")
    val title = obj.getStringWithDefault("title", "")
    val description = obj.getStringWithDefault("description", "")
    val icon = obj.getStringWithDefault("icon", "md-chevron-right")
    val link = obj.optLink("link")

    override fun configureView(view: View) {
        // Called on every bind before the link is checked, so it also runs when no link is
        // defined.
        preloadLink(link)

        view.findViewById<TextView>(R.id.product_title).setTextColor(colorWithName(Node.Colors.TextColor).toInt())
        view.findViewById<TextView>(R.id.product_price).setTextColor(colorWithName(Node.Colors.TextColor).toInt())
        view.findViewById<TextView>(R.id.product_description).setTextColor(colorWithName(Node.Colors.TextColor).toInt())

        if(link.isDefined()) {
            view.background = Ripple.getAdaptiveRippleDrawable(AppColor.transparent(), colorWithName(Node.Colors.HighlightColor))
            view.findViewById<ImageHolder>(R.id.product_icon).setImage(icon, colorWithName(Node.Colors.TextColor).toInt())
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            view.findViewById<ImageHolder>(R.id.product_icon).visibility = View.INVISIBLE
        }

        view.findViewById<TextView>(R.id.product_title).let { it.text = title }
        view.findViewById<TextView>(R.id.product_price).let { it.setHtml(price, this) }
        view.findViewById<TextView>(R.id.product_description).let { it.setTextOrHide(description) }
    }

    /**
     * isSelectable returns true even without a link, so a tap can reach here; this check makes it
     * do nothing in that case.
     */
    override fun onSelect(view: View) {
        if(link.isDefined())
            openLink(link)
    }

    override fun isSelectable(): Boolean = true
}

/*
 * Renders a message row with a title, a message body, a bottom title and an optional badge, and
 * taps through to a link. Fields are read from the JSON once at construction. configureView
 * preloads the link before anything else and then fills and colours the inflated layout.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPill
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class InfoButtonMessageWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    internal override fun viewResourceIdentifier() = R.layout.info_button_message_widget

    val title = obj.getStringWithDefault("title", "")
    val message = obj.getStringWithDefault("message", "")
    val bottom_title = obj.getStringWithDefault("bottom_title", "")
    val badge_text = obj.getStringWithDefault("badge_text", "")
    val badge_color = obj.optColor("badge_color", AppColor("#ff0000"))
    val link = obj.optLink("link")

    override fun configureView(view: View) {

        preloadLink(link)

        view.findViewById<TextView>(R.id.title).text = title
        // The title and the link arrow both take the node's text colour, so they follow the
        // surrounding theme.
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

        view.findViewById<TextView>(R.id.message).text = message
        view.findViewById<TextView>(R.id.bottom_title).text = bottom_title
        view.findViewById<TextView>(R.id.badge_text).text = badge_text
        // Any non-empty text shows the badge, even whitespace only, while empty text sets it to
        // GONE.
        view.findViewById<TextView>(R.id.badge_text).visibility = if (badge_text.length > 0) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.badge_text).setTextColor(badge_color.inverseColor().toInt())

        view.findViewById<TextView>(R.id.badge_text).setColoredPill(badge_color)

        view.findViewById<ImageHolder>(R.id.link).setOnClickListener { openLink(link) }
        view.findViewById<ImageHolder>(R.id.link).setColorFilter(AppColor.textColor(this).toInt())
        view.setOnClickListener { openLink(link) }

        if (link.isUndefined) {
            // INVISIBLE rather than GONE keeps the arrow's space, so rows line up whether or not
            // they have a link. The ripple is applied only when a link exists.
            view.findViewById<ImageHolder>(R.id.link).visibility = View.INVISIBLE
        } else {
            view.setRipple(this)
        }
    }
}

/*
 * Renders a row from a JSON object with a title, subtitle, time text, an optional coloured pill
 * badge and an optional icon, and opens the configured link on tap. Every field is read once when
 * the widget is built, and configureView later binds those values into the inflated layout.
 * configureView preloads the link first, then styles and fills each view, and wires the click
 * handlers last.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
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

class InfoButtonBadgeWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun separator_default(): Boolean = true
    internal override fun viewResourceIdentifier() = R.layout.info_button_badge_widget

    val title = obj.getStringWithDefault("title", "")
    val sub_title = obj.getStringWithDefault("sub_title", "")
    val time_text = obj.getStringWithDefault("time_text", "")
    val badge_text = obj.getStringWithDefault("right_badge_text", "")
    /**
     * Both colours fall back to red when the JSON gives no colour under their key.
     */
    val badge_color = obj.optColor("right_badge_color", AppColor("#ff0000"))
    val icon = obj.getStringWithDefault("icon", "")
    val icon_badge_color = obj.optColor("icon_badge_color", AppColor("#ff0000"))
    val link = obj.optLink("link")

    override fun configureView(view: View) {
        preloadLink(link)

        // The ripple is only added when a link exists, so rows without one get no touch feedback.
        if (link.isDefined)
            view.setRipple(AppColor.transparent(), AppColor.baseColor(this))

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.subtitle).text = sub_title

        // When the badge text is blank the badge view is not touched, so it keeps whatever
        // visibility the layout gives it.
        if (!badge_text.isBlank()) {
            view.findViewById<TextView>(R.id.badge_text).text = badge_text
            view.findViewById<TextView>(R.id.badge_text).visibility = View.VISIBLE
            // The text takes the inverse of the pill colour so it contrasts with the pill behind
            // it.
            view.findViewById<TextView>(R.id.badge_text).setTextColor(badge_color.inverseColor().toInt())
            view.findViewById<TextView>(R.id.badge_text).setColoredPill(badge_color)
        }

        if (!icon.isBlank()) {
            view.findViewById<ImageHolder>(R.id.icon_graph).setIcon(icon, 24, icon_badge_color)
        } else {
            // Without an icon the whole icon container is set to GONE, so it takes up no space in
            // the row.
            view.findViewById<LinearLayout>(R.id.icon).visibility = View.GONE
        }
        view.findViewById<TextView>(R.id.time_text).text = time_text


        view.findViewById<ImageHolder>(R.id.link).setOnClickListener { openLink(link) }
        view.setOnClickListener { openLink(link) }

        if (link.isUndefined) {
            view.findViewById<ImageHolder>(R.id.link).visibility = View.GONE
        }
    }

}

/*
 * Turns one JSON object into a selectable lesson row with a title, a subtitle, time text, an icon
 * in a colored circle and a text badge in a second colored circle. Every value is read once at
 * construction with a default. configureView then only copies those values into the
 * lesson_time_widget layout and preloads the optional link. Selecting the row opens that same link
 * after the base selection handling runs.
 */
package nl.brileto.designtest.widgets

import android.view.View
import kotlinx.android.synthetic.main.lesson_time_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class LessonTimeWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val obj               = obj
    val title             = obj.getStringWithDefault("title", "")
    val sub_title         = obj.getStringWithDefault("sub_title", "")
    val time_text         = obj.getStringWithDefault("time_text", "")
    val icon              = obj.optIcon("icon", "md-android")
    /**
     * Missing badge colors fall back to the base color resolved for this node, and that color is
     * looked up while the widget is still being constructed.
     */
    val icon_badge_color  = obj.optColor("icon_badge_color", AppColor.baseColor(this))
    val right_badge_text  = obj.getStringWithDefault("right_badge_text", "")
    val right_badge_color = obj.optColor("right_badge_color", AppColor.baseColor(this))
    val link              = obj.optLink("link")

    override fun isSelectable(): Boolean { return true }

    override fun configureView(view: View) {
        preloadLink(link)

        view.title.text           = this.title
        view.sub_title.text       = this.sub_title
        view.time_holder.text     = this.time_text
        // The icon is drawn at size 10 in the inverse of the badge color, so it contrasts with the
        // circle painted on the next line.
        view.icon_badge_icon.setIcon(this.icon, 10, icon_badge_color.inverseColor().toInt())
        view.icon_badge.setColoredCircle(icon_badge_color)
        view.right_badge.text     = this.right_badge_text
        view.right_badge.setColoredCircle(this.right_badge_color)
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }



    override fun viewResourceIdentifier(): Int { return R.layout.lesson_time_widget }
}

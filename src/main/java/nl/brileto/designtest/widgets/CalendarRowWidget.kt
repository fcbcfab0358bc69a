/*
 * Renders a selectable calendar entry row made of a colored dot, a date label and a title. Values
 * are read from the widget's JSON at construction. configureView applies them to the layout and
 * preloads the link, and onSelect opens that link.
 */
package nl.brileto.designtest.widgets

import android.graphics.drawable.GradientDrawable
import android.view.View
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class CalendarRowWidget(obj : JSONObject, parent : Node?) : Widget(obj, parent) {
    /**
     * Text fields default to "???", so a row without day_of_month or month shows the date "???
     * ???". color falls back to the widget's contrast color.
     */
    val title : String = obj.getStringWithDefault("title", "???")
    val subtitle : String = obj.getStringWithDefault("sub_title", "???")
    val day_of_month : String = obj.getStringWithDefault("day_of_month", "???")
    val month : String = obj.getStringWithDefault("month", "???")
    val image : String = obj.getStringWithDefault("image", "unknown")
    val color : AppColor = obj.optColor("color", AppColor.contrastColor(this))
    val link : Link = obj.optLink("link")

    override fun viewResourceIdentifier() : Int {
        return R.layout.calendar_row_widget
    }

    override fun isSelectable() : Boolean {
        return true
    }

    override fun configureView(view : View) {
        preloadLink(link)
        // A ripple between the node's background and highlight colors gives the row its tap
        // feedback.
        view.background = Ripple.getAdaptiveRippleDrawable(colorWithName(Node.Colors.BackgroundColor), colorWithName(Node.Colors.HighlightColor))
        val colorDot = view.findViewById<View>(R.id.color_dot)
        // Requires the layout's color_dot background to be a GradientDrawable, since any other
        // drawable makes this cast throw ClassCastException. setColor recolors the dot but keeps
        // its shape.
        val backgroundShape: GradientDrawable = colorDot.background as GradientDrawable
        backgroundShape.setColor(color.toInt())
        // The date joins the two parts with one space; for example, "12" and "Mar" give "12 Mar".
        view.configureLabel(R.id.date_label, day_of_month + " " + month, colorWithName(Node.Colors.TextColor).toInt())
        view.configureLabel(nl.eventinsight.app708.R.id.titleLabel, title, colorWithName(Node.Colors.TextColor).toInt())
    }

    override fun onSelect(view : View) {
        super.onSelect(view)
        openLink(link)
    }
}

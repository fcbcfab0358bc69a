/*
 * Shows an event as a calendar-style row: month and day labels on a block filled with the contrast
 * color, next to a white title. Each value comes from the JSON object, with "???" when the key is
 * missing. The row is selectable, and selecting it runs the base handling before opening the link.
 */
package nl.brileto.designtest.widgets

import android.graphics.drawable.GradientDrawable
import android.view.View
import kotlinx.android.synthetic.main.event_row_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class EventRowWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val title = obj.getStringWithDefault("title", "???")
    val day_of_month = obj.getStringWithDefault("day_of_month", "???")
    val month = obj.getStringWithDefault("month", "???")

    override fun viewResourceIdentifier(): Int {
        return R.layout.event_row_widget
    }

    val link = obj.optLink("link")

    override fun configureView(view: View) {
        preloadLink(link)
        (view.calendar_background.background as GradientDrawable).setColor(AppColor.contrastColor(this).toInt())
        view.month_label.text = month
        view.day_label.text = day_of_month
        view.titleLabel.text = title

        val whiteText = AppColor.white()
        view.month_label.setTextColor(whiteText.toInt())
        view.day_label.setTextColor(whiteText.toInt())
        view.titleLabel.setTextColor(whiteText.toInt())


    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

}

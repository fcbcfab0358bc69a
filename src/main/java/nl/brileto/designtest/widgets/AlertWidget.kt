package nl.brileto.designtest.widgets

import android.view.View
import kotlinx.android.synthetic.main.alert_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

/**
 * Shows a one-line alert with white text and a white icon on a colored background, and opens its
 * link when selected.
 */
class AlertWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val obj = obj
    val text = obj.getStringWithDefault("text", "")
    val icon = obj.getStringWithDefault("icon", "fa_warning")
    val link = obj.optLink("link")
    /**
     * Without a usable background_color the banner is red ("#ff0000"), and the icon defaults to
     * "fa_warning".
     */
    val color = obj.optColor("background_color", AppColor("#ff0000"))

    override fun configureView(view: View) {
        view.text_field.text = text
        view.text_field.setTextColor(AppColor.white().toInt())
        view.setBackgroundColor(color.toInt())
        view.icon_view.setIcon(icon, 30, AppColor.white())
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.alert_widget
    }

    /**
     * The base selection handling runs first, then the alert's link is opened.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    override fun isSelectable(): Boolean {
        return true
    }
}

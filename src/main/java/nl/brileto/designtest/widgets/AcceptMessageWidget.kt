/*
 * Shows a prompt with a title, body text and round accept and deny buttons, built from a JSON
 * object whose fields are all read once at construction. configureView fills the inflated layout's
 * labels and tints them with the text color. It paints both buttons, with white icons, and wires
 * the root view and each button to open its own link. When the main link is defined, the text area
 * also gets a ripple and opens that link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircleButton
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class AcceptMessageWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val obj = obj
    val title = obj.getStringWithDefault("title", "")
    val text = obj.getStringWithDefault("text", "")

    val link = obj.optLink("link")
    val accept_link = obj.optLink("accept_link")
    val deny_link = obj.optLink("deny_link")
    /**
     * Both button fills fall back to AppColor.platinum() when optColor gives no color for the key.
     */
    val accept_color = obj.optColor("accept_color", AppColor.platinum())
    val deny_color = obj.optColor("deny_color", AppColor.platinum())

    /**
     * These icon names are passed as defaults, so a JSON object without these keys still shows a
     * check and a cross.
     */
    val accept_icon = obj.getStringWithDefault("accept_icon", "md-check")
    val deny_icon = obj.getStringWithDefault("deny_icon", "fa-times")

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.content).text = text
        // The root view always opens the main link on click, whether or not that link is defined.
        view.setOnClickListener { openLink(link) }
        view.findViewById<FrameLayout>(R.id.accept_button).setOnClickListener{openLink(accept_link)}
        view.findViewById<FrameLayout>(R.id.deny_button).setOnClickListener{openLink(deny_link)}
        // Each circle button takes its own fill plus a contrast color that AppColor derives from
        // this widget, and its icon is drawn at size 30 in white.
        view.findViewById<FrameLayout>(R.id.deny_button).setColoredCircleButton(deny_color, AppColor.contrastColor(this))
        view.findViewById<nl.brileto.designtest.elements.ImageHolder>(R.id.deny_button_icon).setIcon(deny_icon, 30, AppColor.white().toInt())
        view.findViewById<FrameLayout>(R.id.accept_button).setColoredCircleButton(accept_color, AppColor.contrastColor(this))
        view.findViewById<nl.brileto.designtest.elements.ImageHolder>(R.id.accept_button_icon).setIcon(accept_icon, 30, AppColor.white().toInt())
        // The link icon and both labels share the text color, so the text block reads as one unit.
        view.findViewById<nl.brileto.designtest.elements.ImageHolder>(R.id.link).setColorFilter(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.content).setTextColor(AppColor.textColor(this).toInt())

        // With no main link, the link icon is hidden and the text holder gets neither a ripple nor
        // a click handler.
        if(link.isUndefined) {
            view.findViewById<nl.brileto.designtest.elements.ImageHolder>(R.id.link).visibility = View.GONE
        } else {
            view.findViewById<RelativeLayout>(R.id.text_holder).setRipple(AppColor.transparent(), AppColor.contrastColor(this))
            view.findViewById<RelativeLayout>(R.id.text_holder).setOnClickListener{openLink(link)}
        }
    }
    override fun viewResourceIdentifier(): Int {
        return R.layout.accept_message_widget
    }
}

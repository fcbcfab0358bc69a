/*
 * Shows an event row described by a JSON object. Each field is read once when the widget is built;
 * absent keys fall back to empty strings, a mask flag of true and red badge colors. configureView
 * then copies the fields onto the views of its layout. Whether the link is defined decides between
 * a ripple on the whole row and hiding the link icon. The click listener that opens the link is
 * attached in both cases.
 */
package nl.brileto.designtest.widgets

import android.view.View
import kotlinx.android.synthetic.main.event_presence_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.extensions.setDefaultMask
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class EventPresenceWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun separator_default(): Boolean {
        return true
    }

    val title = obj.getStringWithDefault("title", "")
    val sub_title = obj.getStringWithDefault("sub_title", "")
    val time_text = obj.getStringWithDefault("time_text", "")
    val image = obj.getStringWithDefault("image", "")
    val mask = obj.optBoolean("mask", true)

    val link = obj.optLink("link")

    val left_badge_text = obj.getStringWithDefault("left_badge_text", "")
    /**
     * Red is the fallback passed to optColor when the key is absent, and the right badge passes
     * the same fallback.
     */
    val left_badge_color = obj.optColor("left_badge_color",
            AppColor("#ff0000"))

    val right_badge_text = obj.getStringWithDefault("right_badge_text", "")
    val right_badge_color = obj.optColor("right_badge_color",
            AppColor("#ff0000"))

    override fun viewResourceIdentifier(): Int {
        return R.layout.event_presence_widget
    }

    override fun configureView(view: View) {
        preloadLink(link)

        if (link.isDefined()) {
            view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
        } else {
            view.link.visibility = View.GONE
            // Without the link icon, the button container loses its left and right padding. Its
            // top and bottom padding are copied from the root view, not from the container itself.
            view.buttons.setPadding(0, view.paddingTop, 0, view.paddingBottom)
        }

        // Image
        view.imageView.setBackgroundColor(AppColor.imageMaskBackground().toInt())
        view.imageView.errorFallback = R.drawable.placeholder
        view.imageView.placeholder = R.drawable.placeholder
        view.imageView.setImage(image)
        view.maskView.setDefaultMask(mask)

        // Labels
        view.title.setTextOrHide(title)
        view.title.setTextColor(AppColor.textColor(this).toInt())
        view.subtitle.setTextOrHide(sub_title)
        view.subtitle.setTextColor(AppColor.textColor(this).toInt())
        view.time_text.setTextColor(AppColor.textColor(this).toInt())
        view.time_text.setTextOrHide(time_text)

        // Badge text is assigned even when empty. Each badge shows white text over a circle drawn
        // in its own badge color.
        view.left_badge_text.text = left_badge_text
        view.left_badge_text.setTextColor(AppColor.white().toInt())
        view.left_badge_text.setColoredCircle(left_badge_color)
        view.right_badge_text.text = right_badge_text
        view.right_badge_text.setTextColor(AppColor.white().toInt())
        view.right_badge_text.setColoredCircle(right_badge_color)


        // setup link
        view.link.setColorFilter(AppColor.textColor(this).toInt())
        view.setOnClickListener({
            openLink(link)
        })
    }
}

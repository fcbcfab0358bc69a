/*
 * Fills a notification row (image, title, subtitle, time text, optional badge, optional icon and a
 * link image) from JSON fields read once when the widget is constructed. configureView finds each
 * child by id on every call and applies the stored values and theme colors. The whole row and the
 * link image both call openLink with the same link, and the link image is hidden when no link is
 * defined.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPill
import nl.brileto.designtest.extensions.setDefaultMask
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class EventNotificationWidget(val obj: JSONObject, parent: Node?) :
    Widget(obj, parent) {
    private val title = obj.getStringWithDefault("title", "")
    private val subTitle = obj.getStringWithDefault("sub_title", "")
    private val timeText = obj.getStringWithDefault("time_text", "")
    private val badgeText = obj.getStringWithDefault("right_badge_text", "")
    /**
     * Both badge colors fall back to "#ff0000" when their keys are missing.
     */
    private val badgeColor = obj.optColor("right_badge_color", AppColor("#ff0000"))
    private val image = obj.getStringWithDefault("image", "")
    private val mask = obj.optBoolean("mask", true)

    private val icon = obj.getStringWithDefault("icon", "")
    private val iconBadgeColor = obj.optColor("icon_badge_color", AppColor("#ff0000"))
    private val link = obj.optLink("link")

    override fun separator_default(): Boolean {
        return true
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.event_notification_widget
    }

    override fun configureView(view: View) {
        // preloadLink runs on every call, whether or not the link is defined.
        preloadLink(link)
        if (link.isDefined()) {
            view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
        }
        view.findViewById<ImageHolder>(R.id.imageView).setBackgroundColor(
            AppColor.imageMaskBackground().toInt())
        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)

        view.findViewById<MaskableFrameLayout>(R.id.maskView).setDefaultMask(mask)
        view.findViewById<TextView>(R.id.title).setTextOrHide(title)
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(subTitle)
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.time_text).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.time_text).setTextOrHide(timeText)
        // A non-blank badge is made visible, drawn via setColoredPill with badgeColor and 30f, and
        // given text in badgeColor's inverse. A blank badge text leaves the badge view untouched.
        if (!badgeText.isBlank()) {
            view.findViewById<TextView>(R.id.badge_text).text = badgeText
            view.findViewById<TextView>(R.id.badge_text).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.badge_text)
                .setTextColor(badgeColor.inverseColor().toInt())
            view.findViewById<TextView>(R.id.badge_text).setColoredPill(badgeColor, 30f)
        }

        // setIcon receives 24 and iconBadgeColor. A blank icon removes the view from layout with
        // GONE.
        if (!icon.isBlank()) {
            view.findViewById<ImageHolder>(R.id.icon_graph).setIcon(icon, 24, iconBadgeColor)
        } else {
            view.findViewById<ImageHolder>(R.id.icon_graph).visibility = View.GONE
        }

        view.findViewById<ImageHolder>(R.id.link).setColorFilter(AppColor.textColor(this).toInt())
        view.findViewById<ImageHolder>(R.id.link).setOnClickListener {
            openLink(link)
        }
        view.setOnClickListener {
            openLink(link)
        }
        // Only the link image is hidden here; the row and link-image click listeners set above
        // stay attached either way.
        if (link.isUndefined) {
            view.findViewById<ImageHolder>(R.id.link).visibility = View.GONE
        }
    }
}

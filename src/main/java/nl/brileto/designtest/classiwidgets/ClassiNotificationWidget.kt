/*
 * Shows a notification row built from one JSON object, parsed once into data at construction;
 * configureView then copies texts, styles, icons, the image and a badge into the inflated layout.
 * The middle-right badge is copied into showBadgeState when the widget is built, and that field
 * alone decides whether the row shows the badge or a chevron. A tap opens the link, hides the
 * badge on the current view, clears showBadgeState and asks for a redraw, so the next
 * configureView shows the chevron instead.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiBadgeParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiNotificationWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiNotificationWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent){
    val data = DataStructureClassiNotificationWidget(obj)
    /**
     * Null means no badge is shown; it starts as data.middleRightBadge and only the click handler
     * sets it back to null.
     */
    var showBadgeState : DataStructureClassiBadgeParticle?
    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_notification_widget
    }
    /**
     * Set once at construction: the base hash plus 1 when the data has a middle-right badge, or
     * plus 2 when it does not, so clearing showBadgeState later leaves it unchanged.
     */
    override var contentHash: Int = (this as Widget).contentHash + if (data.middleRightBadge == null) 2 else 1

    init {
        showBadgeState = data.middleRightBadge

    }
    override fun configureView(view: View) {
        // The second value is 4 when a bottom-right badge exists and 16 otherwise.
        this.customSeparator = SeparatorSettings(64f, if (data.bottomRightBadge != null) 4f else 16f)
        // The badge is hidden on this view at once, and showBadgeState is cleared so the redraw
        // takes the chevron branch below.
        view.setOnClickListener {
            openLink(data.link)
            val badge = view.findViewById<CircleButton>(R.id.badge)
            badge.visibility = View.GONE
            showBadgeState = null
            this.request_redraw()
        }
        view.findViewById<TextView>(R.id.top_right_text).text = data.rightTopText
        view.findViewById<TextView>(R.id.top_right_text).setWidgetStyle(data.rightTopText_style(this))
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.text).text = data.text
        view.findViewById<TextView>(R.id.text).setWidgetStyle(data.text_style(this))
        // Text and subtitle are hidden when empty or whitespace only.
        view.findViewById<TextView>(R.id.text).setIsVisibleBool(!data.text.isBlank())

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(!data.subtitle.isBlank())


        // Uses the icon style's text_color if set, or else the highlight color.
        val midcolor = data.middleLeftIcon_style(this).text_color ?: AppColor.highlightColor(this)
        val middleLeftIcon = data.middleLeftIcon
        if (middleLeftIcon != null) {
            view.findViewById<ImageHolder>(R.id.middle_left_icon).setIcon(middleLeftIcon.icon, 14, midcolor.toInt())
            view.findViewById<ImageHolder>(R.id.middle_left_icon).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageHolder>(R.id.middle_left_icon).visibility = View.GONE
        }


        // The bottom-right badge is passed as is, null included.
        view.findViewById<BadgeIcon>(R.id.bottom_right_badge).setParticle(data.bottomRightBadge, data.bottomRightBadge_style(this), this)

        // Image
        view.findViewById<ImageHolder>(R.id.image).setBackgroundColor(AppColor.lightgrey().toInt())

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        // With clientStyle the image is masked to a circle; otherwise the mask is a plain black
        // drawable.
        if (data.clientStyle) {
            view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMask(R.drawable.simple_circle)
        } else {
            view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMask(ColorDrawable(Color.BLACK))
        }

        // In the badge branch the badge background falls back to the highlight color and its text
        // to white. The top-right text is recolored to the highlight color, replacing the color
        // set by its style above.
        if (showBadgeState != null) {
            val badge = view.findViewById<CircleButton>(R.id.badge)
            badge.outer_size = 20f

            val settings = CircleButton.SettingsText(showBadgeState!!.title, background = showBadgeState!!.backgroundColor ?: AppColor.highlightColor(this), text_color = showBadgeState!!.textColor ?: AppColor.white())

            badge.setSettings(settings)
            view.findViewById<CircleButton>(R.id.badge).visibility = View.VISIBLE
            view.findViewById<ImageHolder>(R.id.continue_button).visibility = View.GONE
            view.findViewById<TextView>(R.id.top_right_text).setTextColor(AppColor.highlightColor(this).toInt())

        } else {

            // The top-right text takes its style color, or the theme text color when the style has
            // none.
            view.findViewById<CircleButton>(R.id.badge).visibility = View.GONE
            view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))
            view.findViewById<ImageHolder>(R.id.continue_button).visibility = View.VISIBLE
            val color = data.rightTopText_style(this).text_color ?: AppColor.textColor(this)
            view.findViewById<TextView>(R.id.top_right_text).setTextColor(color.toInt())
        }

    }
}

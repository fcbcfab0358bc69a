/*
 * Renders a selectable button row with a label, an icon or image inside a circle, and an optional
 * link. configureView resets the loading state before colouring and filling the row. onSelect may
 * swap the icon for a progress bar before opening the link, and onMessage restores the icon when a
 * REQUEST_FINALIZED message arrives. Reused views therefore rely on that reset to avoid showing a
 * stale spinner.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIconAndImage
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

open class ButtonIconRightWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    /**
     * Text shown on the button label.
     */
    val name = obj.getStringWithDefault("name", "")
    val subtitle = obj.getStringWithDefault("sub_title", "")
    val icon_badge = obj.optBoolean("icon_badge", false)
    val clear_background = obj.optBoolean("clear_background", false)
    val icon = obj.getStringWithDefault("icon", "")
    val image = obj.getStringWithDefault("image", "")
    /**
     * Accepts "left", "center" or "right"; configureView maps any other value to the start edge.
     */
    val text_align = obj.getStringWithDefault("text_align", "left")
    val link = obj.optLink("link")
    val mask = obj.optBoolean("mask", false)

    // Shows a loading indicator after selection until a REQUEST_FINALIZED message arrives
    val show_loading_indicator = obj.optBoolean("show_loading_indicator", false)
    override fun isSelectable(): Boolean {
        return true
    }

    override fun separator_default(): Boolean {
        return false
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.button_icon_right_widget
    }

    override fun configureView(view: View) {
        // bgcolor only takes effect through the ripple below, so a row without a link keeps its
        // layout's own background.
        val bgcolor = if (clear_background) AppColor.transparent() else colorWithName(Node.Colors.BackgroundColor)
        if (link.isDefined())
            view.background = Ripple.getAdaptiveRippleDrawable(bgcolor, colorWithName(Node.Colors.ContrastColor))
        // Assumes the layout gives button_circle a GradientDrawable background; any other drawable
        // type fails this cast.
        val circle = view.findViewById<FrameLayout>(R.id.button_circle).background as GradientDrawable

        // With a badge, the circle is filled with the contrast colour and the icon takes the text
        // colour. Without one, the circle is transparent and the icon uses the contrast colour.
        circle.setColor(if (icon_badge) colorWithName(Node.Colors.ContrastColor).toInt() else Color.TRANSPARENT)
        val badgecol = colorWithName(if (icon_badge) Node.Colors.TextColor else Node.Colors.ContrastColor)

        /*Make sure that loading View is hidden first */
        view.findViewById<ImageView>(R.id.iconView).visibility = View.VISIBLE
        // A view that was left in loading state by onSelect is shown with its icon again on
        // rebind.
        view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.VISIBLE
        view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE

        view.setIconAndImage(icon, image, mask, badgecol)
        view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        // Example: "center" gives CENTER_HORIZONTAL, while "middle" falls to the else branch and
        // gives START.
        val align = when (text_align) {
            "left" -> Gravity.START
            "center" -> Gravity.CENTER_HORIZONTAL
            "right" -> Gravity.END
            else -> Gravity.START
        }
        with(view.findViewById<TextView>(R.id.textView)) {
            gravity = align
            text = name
            setTextColor(colorWithName(Node.Colors.TextColor).toInt())
        }
    }

    /**
     * The progress bar replaces the icon before openLink runs, so it is already visible while the
     * linked request is in progress.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)
        if (show_loading_indicator) {
            view.findViewById<ImageView>(R.id.iconView).visibility = View.GONE
            view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.GONE
            view.findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        }
        openLink(link)
    }

    /**
     * view is nullable here, so when no view is attached the message changes nothing; other
     * message types are ignored.
     */
    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        when (message.type) {
            WidgetMessage.Type.REQUEST_FINALIZED -> {
                if (show_loading_indicator) {
                    view?.findViewById<ImageView>(R.id.iconView)?.visibility = View.VISIBLE
                    view?.findViewById<MaskableFrameLayout>(R.id.maskView)?.visibility = View.VISIBLE
                    view?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
                }
            }
            else -> {}
        }
    }
}

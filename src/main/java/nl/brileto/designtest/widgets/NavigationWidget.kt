/*
 * Renders a tappable navigation button from JSON: a name, an icon or image, a link and a text
 * colour, with an optional spinner while the link opens. When show_loading_indicator is set,
 * tapping hides the icon and mask and shows the progress bar, and a REQUEST_FINALIZED message
 * reverses that. configureView always resets the icon, mask and spinner to their idle state before
 * drawing. The link is preloaded on configure and opened on select.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIconAndImage
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class NavigationWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {

    val name: String = obj.getStringWithDefault("name", "???")
    val icon: String = obj.getStringWithDefault("icon", "")
    val image: String = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")
    /**
     * Defaults to light grey when the JSON has no text_color.
     */
    val text_color: AppColor = obj.optColor("text_color", AppColor("#CCCCCC"))
    /**
     * Masking stays on unless the JSON turns it off; the flag is passed on to setIconAndImage.
     */
    val mask = obj.optBoolean("mask", true)
    val show_loading_indicator = obj.optBoolean("show_loading_indicator", false)

    override fun configureView(view: View) {
        preloadLink(link)
        view.background = Ripple.getAdaptiveRippleDrawable(AppColor.transparent(), colorWithName(Colors.TextColor))
        // Restore the idle state first, because onSelect may have hidden the icon and mask and
        // shown the spinner on this same view.
        view.findViewById<ImageView>(R.id.iconView).visibility = View.VISIBLE
        view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.VISIBLE
        view.setIconAndImage(icon, image, mask, colorWithName(Colors.BackgroundColor))
        view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        view.configureLabel(nl.eventinsight.app708.R.id.textView, name, text_color.toInt())
        view.setBackgroundColor(AppColor.transparent().toInt())
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        when (message.type) {
            WidgetMessage.Type.REQUEST_FINALIZED -> {
                if (show_loading_indicator) {
                    // Uses the stored view reference with safe calls, so nothing happens while no
                    // view is attached.
                    view?.findViewById<ImageView>(R.id.iconView)?.visibility = View.VISIBLE
                    view?.findViewById<MaskableFrameLayout>(R.id.maskView)?.visibility = View.VISIBLE
                    view?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
                }
            }
            else -> {}
        }
    }


    override fun onSelect(view: View) {
        super.onSelect(view)
        // Swaps the icon for the spinner before opening the link. Only a REQUEST_FINALIZED message
        // or a new configureView swaps it back.
        if (show_loading_indicator) {
            view.findViewById<ImageView>(R.id.iconView).visibility = View.GONE
            view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.GONE
            view.findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE
        }
        openLink(link)
    }

    override fun isSelectable() = true

    override fun viewResourceIdentifier() = R.layout.button_widget


}

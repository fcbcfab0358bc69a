/*
 * Shows one button whose title and link come from JSON. It is drawn as a coloured pill, or, when
 * no_padding is set, as a flat ripple without container padding. configureView styles the button
 * and shows the title with the progress bar hidden. onSelect opens the link and, if
 * show_loading_indicator is set, first swaps the title for the progress bar. onMessage swaps them
 * back when a REQUEST_FINALIZED message arrives.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setColoredPillButton
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class CenterButtonWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier() = R.layout.center_button_widget
    val name: String
    val subtitle: String
    val image: String
    val link: Link
    val round_button : Boolean
    val show_loading_indicator : Boolean

    init {
        this.name = obj.getStringWithDefault("name", "???")
        this.subtitle = obj.getStringWithDefault("sub_title", "???")
        this.image = obj.getStringWithDefault("image", "unknown")
        this.link = obj.optLink("link")
        // no_padding is inverted into round_button: absent or false gives the pill, and true gives
        // the flat ripple.
        this.round_button = !obj.optBoolean("no_padding", false)
        this.show_loading_indicator = obj.optBoolean("show_loading_indicator", false)
    }

    override fun configureView(view: View) {
        // The link is preloaded as soon as the view is configured, before any tap opens it.
        this.preloadLink(link)
        if (this.round_button) {
            view.findViewById<RelativeLayout>(R.id.center_background).setColoredPillButton(AppColor.contrastColor(this), AppColor.highlightColor(this), 15f)
        }else{
            view.findViewById<RelativeLayout>(R.id.center_background).setRipple(AppColor.contrastColor(this), AppColor.highlightColor(this))
            view.findViewById<LinearLayout>(R.id.button_container).setPadding(0,0,0,0)
        }
        val tv = view.findViewById<TextView>(R.id.titleLabel)
        // Restores the idle state, with the title visible and the spinner hidden, undoing any swap
        // left by onSelect.
        tv.visibility = View.VISIBLE
        val lb = view.findViewById<ProgressBar>(R.id.loading)
        lb.visibility = View.INVISIBLE
        // The title text uses the widget's background colour, drawn over the contrastColor fill
        // applied above.
        view.configureLabel(nl.eventinsight.app708.R.id.titleLabel, this.name, colorWithName(Colors.BackgroundColor).toInt())
    }

    override fun isSelectable() = true

    override fun onSelect(view: View) {
        super.onSelect(view)
        // The swap happens before openLink, so the spinner is already showing while the link is
        // handled.
        if (this.show_loading_indicator) {
            val tv = view.findViewById<TextView>(R.id.titleLabel)
            tv.visibility = View.INVISIBLE
            val lb = view.findViewById<ProgressBar>(R.id.loading)
            lb.visibility = View.VISIBLE
        }
        this.openLink(link)
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        if (message.type == WidgetMessage.Type.REQUEST_FINALIZED) {
            if (this.show_loading_indicator) {
                // this.view is nullable here, so the reset is skipped when no view is held.
                // Without this message the spinner stays visible.
                this.view?.findViewById<TextView>(R.id.titleLabel)?.visibility = View.VISIBLE
                this.view?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.INVISIBLE
            }
        }
    }
}

/*
 * Builds a row with a label and one button from JSON: missing label or button text shows as "???",
 * and the icon defaults to a thumbs-up name. Binding preloads the optional link and tints the
 * button text and icon with the node's base color. Tapping the button opens the link; the widget
 * adds no row-level selection handling of its own.
 */
package nl.brileto.designtest.widgets

import android.view.View
import kotlinx.android.synthetic.main.like_button_row_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.applyButtonIcon
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class LikeButtonRowWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val obj = obj
    val text = obj.getStringWithDefault("text", "???")
    val buttonText = obj.getStringWithDefault("buttontext", "???")
    val icon = obj.getStringWithDefault("icon", "fa-thumbs-o-up")
    val link = obj.optLink("link")

    override fun configureView(view: View) {
        preloadLink(link)
        view.button.setRipple(this)
        view.button.setTextColor(colorWithName(Node.Colors.BaseColor).toInt())
        view.button.applyButtonIcon(this.icon, colorWithName(Node.Colors.BaseColor).toInt())
        view.button.text = this.buttonText
        view.label.text = this.text

        // The listener is replaced on every bind, so a reused view opens this widget's link rather
        // than an earlier one.
        view.button.setOnClickListener {
            openLink(this.link)
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.like_button_row_widget
    }
}

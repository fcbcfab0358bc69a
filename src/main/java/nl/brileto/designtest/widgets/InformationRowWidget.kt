/*
 * Shows one key/value information row whose nested value object carries a display name, an
 * optional link and an icon. The constructor pulls these out of the value object. configureView
 * then picks a plain or a ripple background depending on whether a usable link exists, and colours
 * the separator, label and icon from the node's named colours.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.icons.IconFactory
import org.json.JSONException
import org.json.JSONObject

class InformationRowWidget @Throws(JSONException::class) constructor(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val key = obj.getStringWithDefault("key", "???")
    /**
     * obj.get throws JSONException when there is no value key. A value that is not an object
     * leaves val_obj null, so the name becomes empty and the link null.
     */
    val val_obj = if(obj.get("value") is JSONObject) obj.get("value") as JSONObject else null
    val value = val_obj?.getStringWithDefault("name", "") ?: ""
    val link = val_obj?.optLink("link")
    /**
     * Without a value object the icon falls back to md-help-outline. With one, optIcon gets an
     * empty default.
     */
    val icon = val_obj?.optIcon("icon", "") ?: "md-help-outline"

    internal override fun viewResourceIdentifier() = R.layout.information_row_widget

    override fun configureView(view: View) {

        if (link != null) {
            preloadLink(link)
        }

        // Style the Background
        val unselectableDrawable = ContextCompat.getDrawable(view.context, R.drawable.info_row_holder)!!
        val selectableDrawable = Ripple.getAdaptiveRippleDrawable(unselectableDrawable, colorWithName(Node.Colors.HighlightColor))
        // The ripple background applies only when a link is present and defined, so rows without a
        // link show no pressed state.
        view.findViewById<LinearLayout>(R.id.background_view).background = if(link != null && !link.isUndefined) selectableDrawable else unselectableDrawable

        view.findViewById<View>(R.id.seperator).setBackgroundColor(colorWithName(Node.Colors.BackgroundColor).toInt())

        view.configureLabel(R.id.valueLabel,  this.value, colorWithName(Node.Colors.TextColor).toInt())
        view.findViewById<ImageView>(R.id.iconView).setImageDrawable( IconFactory.getDrawable(view.context, icon, 15, colorWithName(Node.Colors.ContrastColor)) )

        view.setOnClickListener{ openLink(this.link) }
    }
}

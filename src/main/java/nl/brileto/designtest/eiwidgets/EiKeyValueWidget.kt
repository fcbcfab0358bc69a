/*
 * Shows a label and a value as one row with a full separator. The title is drawn at half opacity
 * above the styled value. The link is preloaded, and when it is defined the row gets a ripple and
 * opens the link on click. Without a link the background is made transparent.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Color
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiKeyValueWidget
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setRippleTransparentWhite
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

/**
 * Displays a key and a value.
 */
class EiKeyValueWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiKeyValueWidget(obj)
    override fun configureView(view: View) {
        // Set on every configureView call, so this widget always uses the full separator setting.
        customSeparator = SeparatorSettings.full()
        preloadLink(data.link)
        if (data.link.isDefined) {
            view.setRipple(this)
            view.setOnClickListener { openLink(data.link) }
        }

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.title).alpha = 0.5f
        view.findViewById<TextView>(R.id.value).text = data.value
        view.findViewById<TextView>(R.id.value).setWidgetStyle(data.value_style(this))
        // This second link check chooses the final background: transparent-white ripple when a
        // link exists, plain transparent otherwise.
        if (data.link.isDefined) {
            view.setRippleTransparentWhite()
        } else {
            view.setBackgroundColor(Color.TRANSPARENT)
        }
        view.setOnClickListener { openLink(data.link) }
    }

    override fun viewResourceIdentifier(): Int = R.layout.ei_key_value_widget
}

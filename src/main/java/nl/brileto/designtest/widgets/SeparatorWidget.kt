/*
 * Draws a plain separator line colored by AppColor.separatorColor for this widget. It reads no
 * fields of its own from its JSON object.
 */
package nl.brileto.designtest.widgets

import android.view.View

import nl.brileto.designtest.R
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * Special widget that just displays a separator.
 */
class SeparatorWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.separator_widget

    override fun configureView(view: View) {
        val separator = view.findViewById<View>(R.id.separator_color)
        // The color value is converted with toInt() because setBackgroundColor takes an ARGB int.
        separator.setBackgroundColor(AppColor.separatorColor(this).toInt())
    }
}

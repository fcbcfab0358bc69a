/*
 * Shows a placeholder for a widget definition that has no class of its own. It reads the
 * "widget-type" value from the JSON, logs the whole definition, and writes the type into the text
 * view of the unknown_widget layout.
 */
package nl.brileto.designtest.widgets

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class UnknownWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    @SuppressLint("SetTextI18n")
    override fun configureView(view: View) {
        var widgetType : String = obj.getStringWithDefault("widget-type","<unknown>")!!

        AlmaLog.d("Brileto Unknown widget: " + obj.toString() + " ")

        val label = view.findViewById<TextView>(R.id.textView2) as TextView
        // The raw type string is shown so the widget that has no class can be identified on
        // screen.
        label.text = "Unimplemented widget: " + widgetType

    }

    override fun viewResourceIdentifier(): Int {
      return R.layout.unknown_widget
    }

}

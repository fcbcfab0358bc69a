/*
 * Displays this widget's own JSON in the json_field TextView of its layout. It is pretty-printed
 * with nested levels indented by two spaces.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiTabRowWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class ClassiTabRowWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent){


    val data = DataStructureClassiTabRowWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_tab_row_widget
    }

    override fun configureView(view: View) {
        // toString(2) serializes the whole object again each time the view is configured.
        view.findViewById<TextView>(R.id.json_field).text = obj.toString(2)

    }
}

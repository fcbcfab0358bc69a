/*
 * Shows the widget's own JSON object as text in one field of its layout, pretty-printed by
 * JSONObject.toString(2).
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInpageSearchWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class ClassiInpageSearchWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier() = R.layout.classi_inpage_search_widget

    val data = DataStructureClassiInpageSearchWidget(obj)


    override fun configureView(view: View) {
        // Each nested level is indented two more spaces, so the whole structure received for this
        // widget is visible.
        view.findViewById<TextView>(R.id.json_field).text = obj.toString(2)
    }
}

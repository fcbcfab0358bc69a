/*
 * Binds a single title to a text view, taking the text and its style from the parsed data.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiTitleWidget
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class ClassiTitleWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiTitleWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_title_widget


    override fun configureView(view: View) {

        // The style is applied after the text, and data.title_style gets this widget passed in.
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
    }

}

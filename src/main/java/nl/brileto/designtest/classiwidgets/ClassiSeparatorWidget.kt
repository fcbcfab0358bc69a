/*
 * Draws a separator row from a JSON object. The parsed shape decides whether the line is shown and
 * how far it is inset from the sides. The parsed top and bottom values set its vertical padding,
 * and AppColor.separatorColor gives its color for this widget.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiSeparatorWidget
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiSeparatorWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent){

    val data = DataStructureClassiSeparatorWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_separator_widget
    }

    override fun configureView(view: View) {
        // Every shape other than "none" shows the line. INVISIBLE still keeps the row's space in
        // the layout.
        if (data.shape == "none") {
            view.findViewById<View>(R.id.separator).visibility = View.INVISIBLE
        } else {
            view.findViewById<View>(R.id.separator).visibility = View.VISIBLE
        }

        view.findViewById<View>(R.id.separator).setBackgroundColor(AppColor.separatorColor(this).toInt())

        // Only "full" runs edge to edge. Every other shape, "none" included, gets a 20dp inset on
        // both sides.
        val paddingHorizontal = if (data.shape == "full") {
            0
        } else {
            view.context.convertDpToPixel(20f)
        }

        view.setPadding(paddingHorizontal, view.context.convertDpToPixel(data.paddingTop), paddingHorizontal, view.context.convertDpToPixel(data.paddingBottom))
    }


}

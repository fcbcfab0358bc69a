/*
 * Binds a JSON widget definition to the user_overview_widget layout. configureView sets nothing,
 * so the view appears exactly as the layout defines it.
 */
package nl.brileto.designtest.widgets

import android.view.View

import nl.brileto.designtest.R
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class UserOverviewWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun configureView(view: View) {

    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.user_overview_widget
    }

}

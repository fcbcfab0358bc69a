/*
 * Reuses all of ButtonIconRightWidget's parsing and behaviour and only swaps in a layout with the
 * icon on the left.
 */
package nl.brileto.designtest.widgets

import nl.brileto.designtest.R
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class ButtonIconLeftWidget(obj: JSONObject, parent: Node?) : ButtonIconRightWidget(obj, parent) {
    override fun viewResourceIdentifier(): Int {
        return R.layout.button_icon_left_widget
    }
}

/*
 * Base class for nested input widgets, reading a width from JSON that defaults to 100 when absent.
 */
package nl.brileto.designtest.widgets.input

import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

abstract class InputNestedAbstract(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val width: Int = obj.optInt("width", 100)
}

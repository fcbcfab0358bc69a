/*
 * Password variant of the text input row, which forces the "password" keyboard type before the
 * parent configures the view.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import nl.brileto.designtest.structure.Node
import org.json.JSONObject

class InputRowPasswordWidget(obj: JSONObject, parent: Node?) : InputRowInputWidget(obj, parent) {
    override fun configureView(view: View) {
        keyboard_type = "password"
        super.configureView(view)
    }
}

/*
 * Holds a form value that the user never edits. It starts from the JSON "value", can be replaced
 * through updateValue, and is submitted under submit_name only when that name is non-empty.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData

import org.json.JSONObject

class InputHiddenWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name = obj.getStringWithDefault("submit_name", "")
    var value = obj.getStringWithDefault("value", "")

    override fun viewResourceIdentifier(): Int = R.layout.input_hidden_widget

    override val submitName: String get() = submit_name

    override fun formData(): FormData {
        val data = super.formData()

        if(submit_name.count() > 0) {
            data.put(submit_name, value)
        }

        return data
    }

    /**
     * Stores data for submission but shows label in the value text, and only when a view already
     * exists.
     */
    override fun updateValue(label: String, data: String) {
        value = data

        this.view?.findViewById<TextView>(R.id.value)?.let { view ->
            view.text = label
        }
    }

    override fun configureView(view: View) {
    }
}

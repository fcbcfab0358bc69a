/*
 * Builds an on/off switch row from its JSON description and reports the switch state for form
 * submission. The starting state comes from the JSON, configureView binds it to the Switch, and
 * the change listener keeps `value` current so that formData returns the state the user last set.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.Switch
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.eventinsight.app708.R
import org.json.JSONObject

class InputRowSwitchWidget(
    obj: JSONObject,
    parent: Node?) : InputNestedAbstract(obj, parent) {

    val title: String = obj.getStringWithDefault("title", "")
    /**
     * Read once at construction, then changed only by the switch listener; a missing "value" key
     * starts the switch off.
     */
    var value: Boolean = obj.optBoolean("value", false)
    val name: String = obj.getStringWithDefault("submit_name", "unnamed")

    override fun configureView(view: View) {
        view.configureLabel(R.id.textView, title, AppColor.textColor(this).toInt())
        val s = view.findByIdAndType(nl.brileto.designtest.R.id.switchView) as Switch
        s.isChecked = value
        // Without this listener, formData would keep reporting the JSON's starting state whatever
        // the user toggled.
        s.setOnCheckedChangeListener { _, isChecked -> value = isChecked }
    }

    override fun formData(): FormData {
        val data = FormData()
        // Boolean.toString gives the text "true" or "false" under the submit name.
        data.put(name, value.toString())
        return data
    }

    override fun viewResourceIdentifier(): Int = nl.brileto.designtest.R.layout.input_row_widget_switch
}

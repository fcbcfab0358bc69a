/*
 * Lays out several input widgets side by side in one row and acts as a single widget for them. The
 * child widgets are created once from the "inputs" array according to each entry's widget-type.
 * Lifecycle calls, messages, value updates and activity results are forwarded to them.
 * configureView inflates and configures one child view per field, and formData merges every
 * child's form data.
 */
package nl.brileto.designtest.widgets.input

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class InputRowWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * An unknown or missing widget-type falls back to a plain text input. Each child receives the
     * row's own parent, not the row itself.
     */
    val fields: List<InputNestedAbstract> = obj.getJSONObjectArray("inputs").map { ob ->
        val typ = ob.getStringWithDefault("widget-type", "")
        when (typ) {
            "input_text" -> InputRowInputWidget(ob, parent)
            "input_password" -> InputRowPasswordWidget(ob, parent)
            "input_textarea" -> InputRowTextareaWidget(ob, parent)
            "input_switch" -> InputRowSwitchWidget(ob, parent)
            "input_option_widget" -> InputRowSelectWidget(ob, parent)
            "input_slider" -> InputRowSliderWidget(ob, parent)
            "input_stars" -> InputRowStarsWidget(ob, parent)
            else -> InputRowInputWidget(ob, parent)
        }
    }

    override fun onDestroy() { fields.forEach { it.onDestroy() } }
    override fun onMessage(message: WidgetMessage) { fields.forEach { it.onMessage(message) } }
    override fun updateValue(label: String, data: String) { fields.forEach { it.updateValue(label, data) } }
    /**
     * any stops at the first field that returns true, so later fields do not see that result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = fields.any { it.onActivityResult(requestCode, resultCode, data) }

    override fun configureView(view: View) {
        val linearLayout = view as LinearLayout
        // Clearing first stops child views from piling up when the same layout is configured
        // again.
        linearLayout.removeAllViews()

        fields.forEach { field: InputNestedAbstract ->
            val thisView = linearLayout.context.inflate(field.viewResourceIdentifier())
            // The layout weight is 100 divided by the field's width. For example, a width of 50
            // gives a weight of 2.0, and a width of 25 gives 4.0.
            thisView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 100.0f / field.width)

            // The child configures its freshly inflated view before that view is attached to the
            // row.
            field.configureView(thisView)
            linearLayout.addView(thisView)
        }
    }

    override fun formData(): FormData {
        val data = FormData()
        // Child data is merged in field order, so fields appear in the same sequence as the
        // "inputs" array.
        fields.forEach { field ->
            data.putAll(field.formData())
        }
        return data
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.input_row_widget
    }
}

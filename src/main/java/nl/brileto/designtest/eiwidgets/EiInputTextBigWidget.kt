/*
 * Builds a text input widget from a JSON object and keeps the typed text in submit_value. The init
 * block seeds that value from the parsed data. configureView binds it to the edit field and copies
 * each edit back. isValid and formData read it for validation and for submission under the
 * configured submit name. contentHash mixes in only the starting value, so later typing does not
 * change it.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputTextBigWidget
import nl.brileto.designtest.elements.AlmaEditText
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetValidatorInterface
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

/**
 * Text input widget with a floating title, an optional placeholder hint,
 * a configurable keyboard type and validators.
 */
class EiInputTextBigWidget(
        val obj: JSONObject, parent: Node?
) : Widget(obj, parent), WidgetValidatorInterface {
    val data = DataStructureEiInputTextBigWidget(obj)

    /* the text typed in this editfield */
    var submit_value: String

    override var contentHash: Int = (this as Widget).contentHash

    override fun isValid(): Boolean {
        // isValidString yields null when the text passes, so any non-null result marks the widget
        // invalid.
        return null == data.validators.isValidString(submit_value)
    }

    override fun configureView(view: View) {
        customSeparator = Widget.SeparatorSettings.padding()

        view.findViewById<TextInputLayout>(R.id.hint_holder).hint = data.title

        // Multiline allows unlimited lines; otherwise the field is capped to one.
        view.findViewById<AlmaEditText>(R.id.edit_field).setMaxLines(if (data.multiline) Int.MAX_VALUE else 1)
        view.findViewById<AlmaEditText>(R.id.edit_field).hint = if (data.placeholder.isBlank()) "" else (data.placeholder)
        view.findViewById<AlmaEditText>(R.id.edit_field).setHintTextColor(AppColor.editable(this).toInt())
        view.findViewById<AlmaEditText>(R.id.edit_field).setBackgroundColor(Color.TRANSPARENT)
        view.findViewById<AlmaEditText>(R.id.edit_field).setTextColor(AppColor.editable_active(this).toInt())
        view.findViewById<AlmaEditText>(R.id.edit_field).setFormatType(data.formatName, data.formatType)
        view.findViewById<AlmaEditText>(R.id.edit_field).setKeyboardType(data.keyboardType, data.multiline, false)
        // The stored text is set before the watcher below is attached, so restoring it does not go
        // through that watcher.
        view.findViewById<AlmaEditText>(R.id.edit_field).setText(submit_value)
        view.findViewById<AlmaEditText>(R.id.edit_field).setSingleOnChangeListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Reads submitValue from the field rather than s and trims it, so " ab " is stored
                // as "ab".
                submit_value = view.findViewById<AlmaEditText>(R.id.edit_field).submitValue.trim()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        data.validators.attachToAlternative(view.findViewById<AlmaEditText>(R.id.edit_field), view.findViewById<TextInputLayout>(R.id.hint_holder), AppColor.editable(this), data.state, this)
    }


    override fun formData(): FormData {
        val r = super.formData()
        // Adds this widget's text under submit_name to the form data built by Widget.
        r.put(data.submit_name, submit_value)
        return r
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_input_text_big_widget
    }

    /**
     * Kotlin runs initializers and init blocks in declaration order, so this block sees data and
     * contentHash already set; placed above them it would read data before it exists.
     */
    init {
        submit_value = data.value
        contentHash = contentHash + submit_value.hashCode()
    }
}

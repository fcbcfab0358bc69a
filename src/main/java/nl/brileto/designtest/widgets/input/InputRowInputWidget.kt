/*
 * Builds a one-line text input row from a JSON object. The title, placeholder, starting value,
 * submit name and keyboard type are read once at construction, each with a default. configureView
 * fills in and colors the inflated layout, then attaches a watcher that copies every edit back
 * into value. formData reports the current value under the submit name, so it reflects typing only
 * after configureView has run on a view.
 */
package nl.brileto.designtest.widgets.input

import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

open class InputRowInputWidget(obj: JSONObject, parent: Node?) : InputNestedAbstract(obj, parent) {
    val title: String = obj.getStringWithDefault("title", "")
    val placeholder: String = obj.getStringWithDefault("placeholder", "")
    var value: String = obj.getStringWithDefault("value", "")
    val name: String = obj.getStringWithDefault("submit_name", "unnamed")
    var keyboard_type: String = obj.getStringWithDefault("keyboard_type", "text")

    override fun configureView(view: View) {
        view.findViewById<TextInputLayout>(R.id.input_layout_name).hint = title
        val inputText = view.findViewById<EditText>(R.id.editText)
        inputText.setText(value)
        // Places the caret after any prefilled text; a value of "abc" puts it at index 3.
        inputText.setSelection(value.length)
        view.findViewById<EditText>(R.id.editText).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<EditText>(R.id.editText).setHintTextColor(AppColor.separatorColor(this).toInt())
        // When a placeholder is present, the layout gets a one-space error with errors enabled.
        // The placeholder goes to the EditText's own hint, kept apart from the title hint on the
        // layout.
        if(!placeholder.isBlank()) {
            view.findViewById<TextInputLayout>(R.id.input_layout_name).error = " "
            view.findViewById<EditText>(R.id.editText).hint = placeholder
            view.findViewById<TextInputLayout>(R.id.input_layout_name).isErrorEnabled = true
        }
        view.findViewById<EditText>(R.id.editText).setKeyboardType(keyboard_type)
        val drawable = view.findViewById<EditText>(R.id.editText).background
        // Tints the field's background with the text color using SRC_ATOP.
        drawable.setColorFilter(AppColor.textColor(this).toInt(), PorterDuff.Mode.SRC_ATOP)
        view.findViewById<EditText>(R.id.editText).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Keeps value in step with the field; without this, formData would return only the
                // JSON value.
                value = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
            }
        })
    }

    override fun formData(): FormData {
        val data = FormData()
        // The key falls back to "unnamed" when submit_name is absent, and an untouched empty field
        // is sent as "".
        data.put(name, value)
        return data
    }

    override fun viewResourceIdentifier(): Int {
            return R.layout.input_row_widget_text
    }
}

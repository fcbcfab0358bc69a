/*
 * Builds a multi-line text input row from its JSON description and reports the typed text for form
 * submission. configureView writes the current value into the EditText and sets the title,
 * placeholder and colors on the TextInputLayout. It also attaches a watcher that stores each edit,
 * trimmed, back into `value`. formData then submits that value under the submit name, or "unnamed"
 * when none is given.
 */
package nl.brileto.designtest.widgets.input

import android.annotation.SuppressLint
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class InputRowTextareaWidget(obj: JSONObject, parent: Node?) : InputNestedAbstract(obj, parent) {

    val title: String = obj.getStringWithDefault("title", "")
    val placeholder: String = obj.getStringWithDefault("placeholder", "")
    var value: String = obj.getStringWithDefault("value", "")
    val name: String = obj.getStringWithDefault("submit_name", "unnamed")
    val numLines: Int  = obj.optInt("lines", 2)

    override fun separator_default(): Boolean = true

    @SuppressLint("SetTextI18n")
    override fun configureView(view: View) {
        // Ensure the text field is updated.
        val editText = view.findViewById<EditText>(R.id.editText)
        // A blank value is shown as a single space rather than as empty text. For example, "" is
        // displayed as " ", while `value` itself stays "".
        editText.setText(value + if (value.isBlank()) " " else "")

        // Configure the layout
        val editLayout = view.findViewById<TextInputLayout>(R.id.input_layout_name)
        // The title goes on the outer TextInputLayout, while the placeholder further down goes on
        // the inner EditText.
        editLayout.hint = title

        val ed = view.findViewById<EditText>(R.id.editText)
        ed.setTextColor(AppColor.textColor(this).toInt())


        if (placeholder.isNotBlank()) {
            // Setting the error to a single space and enabling the error area shows the
            // placeholder only when one is configured; with a blank placeholder these views keep
            // their defaults.
            view.findViewById<TextInputLayout>(R.id.input_layout_name).error = " "
            view.findViewById<EditText>(R.id.editText).hint = placeholder
            view.findViewById<TextInputLayout>(R.id.input_layout_name).isErrorEnabled = true
        }

        // Coloring the bottom like material
        view.findViewById<EditText>(R.id.editText)
            .background.setColorFilter(AppColor.textColor(this).toInt(), PorterDuff.Mode.SRC_ATOP)

        view.findViewById<EditText>(R.id.editText)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // Trimming drops the padding space added when the view was configured. For
                    // example, typing into " " to get " hi " stores "hi".
                    value = s.toString().trim()
                }
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
            })

    }

    override fun formData(): FormData {
        val data = FormData()
        // If the user never edits the field, the JSON value is submitted unchanged, because the
        // padding space was never written back to `value`.
        data.put(name, value)
        return data
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.input_row_widget_textarea
    }

}

/*
 * Renders a boolean form input as a labelled switch whose state is kept in currentValue, seeded
 * from data.value. drawValue validates and broadcasts the value, then builds the switch with the
 * app's contrast colours and attaches the change listener last. Each change stores the new state,
 * fires the onchange link and reruns validation. formData submits the state as the text true or
 * false under submit_name, and isValid applies the same boolean validators.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputCheckboxParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setSwitchColors
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

class CheckboxParticle(parent: EiInputWidget, data: DataStructureEiInputCheckboxParticle) : BaseParticle<DataStructureEiInputCheckboxParticle>(parent, data) {

    private var currentValue = data.value

    override fun isValid(): Boolean {
        val r = currentValue
        return data.validators.isValidBoolean(r) == null

    }

    override fun onClick(view: View) {
        // Ignore
    }

    override fun drawValue(view: View) {
        hideTitle(view)
        resetMarginValue(view)

        data.validators.isValidBoolean(currentValue)
        // The parent gets the validation state before any views are built.
        data.validators.broadCastUpdate(parent)

        val inflatedView = view.context.inflate(R.layout.ei_input_checkbox_widget)
        inflatedView.findViewById<TextView>(R.id.checkbox_text).text = data.title
        inflatedView.findViewById<TextView>(R.id.checkbox_text).setTextColor(AppColor.textColor(parent).toInt())
        inflatedView.findViewById<TextView>(R.id.checkbox_text).typeface = Typeface.DEFAULT
        runValidators(inflatedView)

        inflatedView.findViewById<SwitchCompat>(R.id.checkbox_switch)
            .setSwitchColors(AppColor.contrastColor(parent), AppColor("#EEEEEE"), AppColor.contrastColor(parent).makeLighter(0.2f), AppColor("#BBBBBB"))
        inflatedView.findViewById<SwitchCompat>(R.id.checkbox_switch).setOnCheckedChangeListener { _, _ -> }
        // The saved state is set before the real listener is attached, so restoring it does not
        // fire onchange or run validation a second time.
        inflatedView.findViewById<SwitchCompat>(R.id.checkbox_switch).isChecked = currentValue
        // Each toggle stores the state first, so the onchange link and the validators see the new
        // value.
        inflatedView.findViewById<SwitchCompat>(R.id.checkbox_switch).setOnCheckedChangeListener { _, isChecked ->
            currentValue = isChecked
            parent.openLink(data.onchange)
            runValidators(inflatedView)
        }

        replaceValueViews(view, inflatedView)
    }

    /**
     * Sets or clears the error marker on the label for the current state and broadcasts it. If the
     * label view is missing, it does nothing.
     */
    private fun runValidators(view: View) {
        view.findViewById<TextView>(R.id.checkbox_text)?.let { checkboxText ->
            when (data.validators.isValidBoolean(currentValue)) {
                null -> checkboxText.error = null
                else -> checkboxText.error = "Invalid value"
            }
            data.validators.broadCastUpdate(parent)
        }
    }

    override fun formData(formData: FormData): FormData {
        // false is the only other Boolean value, so it is sent as the text false.
        formData.put(data.submit_name, when (currentValue) {
            true -> "true"
            else -> "false"
        })
        return formData
    }
}

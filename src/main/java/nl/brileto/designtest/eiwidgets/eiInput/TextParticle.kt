/*
 * Shows a text field for a parent input widget and keeps the typed text in currentValue. formData
 * submits that text under data.submit_name, and isValid checks it against data.validators.
 * drawValue fills the value holder with a freshly inflated hint layout and field. Each edit
 * updates currentValue and then asks the parent to open data.onchange. onDestroy clears focus and
 * hides the keyboard before the base cleanup.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.view.View
import android.widget.LinearLayout

import com.google.android.material.textfield.TextInputLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputTextParticle
import nl.brileto.designtest.elements.AlmaEditText
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setKeyboardType
import nl.brileto.designtest.extensions.setOnAfterTextChanged
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData

class TextParticle(parent: EiInputWidget, data: DataStructureEiInputTextParticle) :
    BaseParticle<DataStructureEiInputTextParticle>(parent, data){
    /**
     * Starts from data.value and is overwritten on every text change; formData, isValid and
     * hashCode all read it.
     */
    var currentValue = data.value


    override fun formData(formData: FormData): FormData {
        formData[data.submit_name] = currentValue
        return formData
    }

     /**
      * A null result from isValidString counts as valid; any non-null result makes the particle
      * invalid.
      */
     override fun isValid(): Boolean = data.validators.isValidString(currentValue) == null

    override fun hashCode(): Int {
     // Adding the value's hash makes the result change whenever the text changes; the Int sum
     // wraps on overflow.
     return super.hashCode() + currentValue.hashCode()
    }

     override fun drawValue(view: View) {
        hideTitle(view)
        removeMarginValueHolder(view)

        val inflate = view.context.inflate(R.layout.ei_enhanced_text_particle)

        inflate.findViewById<TextInputLayout>(R.id.hint_holder).hint = data.title

        inflate.findViewById<AlmaEditText>(R.id.text_field).setTextColor(getInputTextColor().toInt())
        inflate.findViewById<AlmaEditText>(R.id.text_field).setText(currentValue)

        inflate.findViewById<AlmaEditText>(R.id.text_field).setFormatType(data.formatName, data.formatType)

        inflate.findViewById<AlmaEditText>(R.id.text_field).setKeyboardType(data.keyboardType, false, false)

        // currentValue is set before parent.openLink runs, so the new text is already stored when
        // the onchange link is opened.
        inflate.findViewById<AlmaEditText>(R.id.text_field).setOnAfterTextChanged {
            currentValue = inflate.findViewById<AlmaEditText>(R.id.text_field).text.toString()
            parent.openLink(data.onchange)
        }

        data.validators.attachTo(
            inflate.findViewById(R.id.text_field),
            inflate.findViewById<TextInputLayout>(R.id.hint_holder),
            parent as Widget
        )

        // Clearing first keeps a redraw from stacking a second field under the old one.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(inflate)
    }

    override fun onDestroy(view: View) {

        // Focus and keyboard are only touched when the field still holds focus.
        if(view.findViewById<AlmaEditText>(R.id.text_field).hasFocus()){
        view.findViewById<AlmaEditText>(R.id.text_field).clearFocus()
            parent.activity?.hideKeyboard()
    }
      super.onDestroy(view)
    }

    /**
     * Taps on this particle trigger nothing.
     */
    override fun onClick(view: View) {
        //Nothing

    }

}

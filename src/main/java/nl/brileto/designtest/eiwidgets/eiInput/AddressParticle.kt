/*
 * Shows a four-part address (street, house number, postal code, city) as one read-only text field
 * and edits it in a full-screen dialog. The four values start from the data object and live in
 * private fields. Closing the dialog copies the edited text back into those fields, asks the
 * parent widget to redraw and opens the data's onchange link. Validation checks the joined address
 * string. Form submission instead writes the four parts as separate keys.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.app.Dialog
import android.text.InputType
import android.view.View
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputAddressParticle
import nl.brileto.designtest.elements.AlmaEditText
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager

import org.jetbrains.anko.lines

class AddressParticle(parent: EiInputWidget, data: DataStructureEiInputAddressParticle) : BaseParticle<DataStructureEiInputAddressParticle>(parent, data) {
    /**
     * These four fields change only in the dialog's dismiss listener, and createAddressString,
     * isValid and formData all read them.
     */
    private var currentCity = data.valueCity
    private var currentStreet = data.valueStreet
    private var currentHouseNumber = data.valueHomeNumber
    private var currentPostalCode = data.valuePostalCode
    /**
     * Holds the last dialog built in onClick so the popup's back button can dismiss it.
     */
    var dialog: Dialog? = null

    override fun drawValue(view: View) {
        hideTitle(view)

        removeMarginValueHolder(view)

        val textParticle = view.context.inflate(R.layout.ei_enhanced_text_particle)

        textParticle.findViewById<TextInputLayout>(R.id.hint_holder).hint = data.title
        textParticle.findViewById<AlmaEditText>(R.id.text_field).setText(createAddressString())

        // The field cannot take focus, so its text changes only through the dialog opened by the
        // click listener below.
        textParticle.findViewById<AlmaEditText>(R.id.text_field).isFocusable = false
        textParticle.findViewById<AlmaEditText>(R.id.text_field).maxLines = 10
        textParticle.findViewById<AlmaEditText>(R.id.text_field).lines = 1
        textParticle.findViewById<AlmaEditText>(R.id.text_field).minLines = 2
        textParticle.findViewById<AlmaEditText>(R.id.text_field).inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
        textParticle.findViewById<AlmaEditText>(R.id.text_field).setTextColor(getInputTextColor().toInt())
        textParticle.findViewById<AlmaEditText>(R.id.text_field).isClickable = false
        textParticle.findViewById<AlmaEditText>(R.id.text_field).setOnClickListener {
            onClick(view)
        }

        // The cast throws ClassCastException if the parent widget is not a Widget.
        data.validators.attachTo(textParticle.findViewById(R.id.text_field), textParticle.findViewById(R.id.hint_holder), parent as Widget)

        replaceValueViews(view, textParticle)
    }

    /**
     * For example, "Main", "5", "1234AB" and "Town" give "Main 5 \n1234AB Town". If all four are
     * empty, " \n " trims to "", which is what validators then see.
     */
    private fun createAddressString(): String {
        return "$currentStreet $currentHouseNumber \n$currentPostalCode $currentCity".trim()
    }

    override fun onClick(view: View) {
        val popupView = view.context.inflate(R.layout.classi_input_widget_address_popup)

        popupView.findViewById<CircleButton>(R.id.popup_back_button).setSettings(CircleButton.SettingsIcon(32f, 40f, "cl_check", background = AppColor.transparent(), text_color = AppColor.highlightColor(parent)))
        popupView.findViewById<CircleButton>(R.id.popup_back_button).setOnClickListener {
            dialog?.dismiss()
        }
        popupView.findViewById<EditText>(R.id.popup_city).setText(currentCity)
        popupView.findViewById<EditText>(R.id.popup_street).setText(currentStreet)
        popupView.findViewById<EditText>(R.id.popup_postal_code).setText(currentPostalCode)
        popupView.findViewById<EditText>(R.id.popup_house_number).setText(currentHouseNumber)

        // The dismiss listener runs however the dialog closes, whether by the back button or by
        // the system. So the typed values are always kept, and then request_redraw rebuilds the
        // field through drawValue.
        Dialog(view.context, android.R.style.Theme_Light_NoTitleBar).apply {
            setContentView(popupView)
            dialog = this
            setOnDismissListener {
                currentCity = popupView.findViewById<EditText>(R.id.popup_city).text.toString()
                currentStreet = popupView.findViewById<EditText>(R.id.popup_street).text.toString()
                currentPostalCode = popupView.findViewById<EditText>(R.id.popup_postal_code).text.toString()
                currentHouseNumber = popupView.findViewById<EditText>(R.id.popup_house_number).text.toString()
                parent.request_redraw()
                parent.openLink(data.onchange)
            }
            setOnShowListener {
            }
            show()
            // Registration happens after show(), so DialogManager receives a dialog that is
            // already visible.
            DialogManager.registerNewDialog(this)
        }

    }

    override fun isValid(): Boolean {
        // isValidString returning null means no validator reported an error.
        return data.validators.isValidString(createAddressString()) == null
    }

    override fun formData(formData: FormData): FormData {
        // With submit_name "home", the keys are home_street, home_home_number, home_postal_code
        // and home_city. The same FormData instance is returned.
        formData.put(data.submit_name + "_street", currentStreet)
        formData.put(data.submit_name + "_home_number", currentHouseNumber)
        formData.put(data.submit_name + "_postal_code", currentPostalCode)
        formData.put(data.submit_name + "_city", currentCity)

        return formData
    }
}

/*
 * Lets the user edit an address (street, house number, postal code, city) in a popup and shows it
 * as a one-line summary. The four current_* fields start from data and hold the working values:
 * onClick opens a dialog prefilled from them, and when it is dismissed the edited texts are copied
 * back. Each dismissal then asks the parent to redraw, opens data.onchange and clears
 * data.onfocusClearGroup. drawValue renders the summary from the same fields, and formData submits
 * them under four keys built from submit_name.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.app.Dialog
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputAddressParticle
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager

class AddressParticle(parent: ClassiInputWidget, data: DataStructureClassiInputAddressParticle) : BaseParticle<DataStructureClassiInputAddressParticle>(parent, data) {

    override fun onClick(view: View) {

        val popupInflater: View = view.context.inflate(R.layout.classi_input_widget_address_popup)

        val closeButtonSettings: CircleButton.SettingsIcon = CircleButton.SettingsIcon(
            inner_size = 32f,
            outer_size = 40f,
            icon = "cl_check",
            background = AppColor.transparent(),
            text_color = AppColor.highlightColor(parent)
        )
        popupInflater.findViewById<CircleButton>(R.id.popup_back_button).setSettings(closeButtonSettings)
        // The check button only dismisses; saving happens in the dismiss listener, so closing the
        // dialog any other way saves the edits too.
        popupInflater.findViewById<CircleButton>(R.id.popup_back_button).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v:View) {
                dialog?.dismiss()
            }
        })

        popupInflater.findViewById<EditText>(R.id.popup_city).setText(current_city)
        popupInflater.findViewById<EditText>(R.id.popup_street).setText(current_street)
        popupInflater.findViewById<EditText>(R.id.popup_postal_code).setText(current_postal_code)
        popupInflater.findViewById<EditText>(R.id.popup_house_number).setText(current_house_number)

        // The field is assigned only after show, but the button can only be tapped once the dialog
        // is visible, so dialog is set by then.
        val thedialog: Dialog = Dialog(view.context, android.R.style.Theme_Light_NoTitleBar)
        thedialog.setContentView(popupInflater)
        thedialog.setOnDismissListener(object: DialogInterface.OnDismissListener {
            override fun onDismiss(p0: DialogInterface?) {
                // Fields are read back from the same inflated view that was prefilled above.
                current_city = popupInflater.findViewById<EditText>(R.id.popup_city).text.toString()
                current_street = popupInflater.findViewById<EditText>(R.id.popup_street).text.toString()
                current_postal_code = popupInflater.findViewById<EditText>(R.id.popup_postal_code).text.toString()
                current_house_number = popupInflater.findViewById<EditText>(R.id.popup_house_number).text.toString()
                // Redraw comes first so drawValue shows the new address before the onchange link
                // runs.
                parent.request_redraw()
                parent.openLink(data.onchange)
                parent.clearWidgetsWithName(data.onfocusClearGroup)
            }
        })
        thedialog.setOnShowListener(object: DialogInterface.OnShowListener {
            override fun onShow(p0: DialogInterface?) {}
        })

        thedialog.show()
        // The dialog is handed to DialogManager as well as kept in the field used by the check
        // button.
        DialogManager.registerNewDialog(thedialog)
        dialog = thedialog
    }

    var dialog: Dialog? = null

    /**
     * Keys get suffixes, so a submit_name of "addr" gives addr_street, addr_home_number,
     * addr_postal_code and addr_city; note that the house number is sent as _home_number.
     */
    override fun formData(formData: FormData): FormData {
        formData.put(data.submit_name + "_street", current_street)
        formData.put(data.submit_name + "_home_number", current_house_number)
        formData.put(data.submit_name + "_postal_code", current_postal_code)
        formData.put(data.submit_name + "_city", current_city)
        return formData
    }

    /**
     * Seeded once from data at construction; after that only the dialog's dismiss listener changes
     * them.
     */
    var current_city: String = data.valueCity
    var current_street: String = data.valueStreet
    var current_house_number: String = data.valueHomeNumber
    var current_postal_code: String = data.valuePostalCode

    private fun createAddressString(): String {
        // With all four fields empty this yields " \n " (spaces and a newline), which drawValue
        // treats as blank.
        return "$current_street ${current_house_number} \n${current_postal_code} ${current_city}"
    }

    override fun drawValue(view: View) {
        val addressView: TextView = TextView(view.context)
        addressView.gravity = Gravity.END

        addressView.maxLines = 1
        val padding = view.context.convertDpToPixel(8f)
        addressView.setPadding(padding, padding, padding, padding)
        addressView.ellipsize = TextUtils.TruncateAt.END
        addressView.text = createAddressString()
        // Blank rather than empty catches the separator-only string of an empty address, which is
        // then shown as "-".
        if (addressView.text.isBlank())
            addressView.text = "-"
        addressView.setTextColor(AppColor.placeholderColor(parent).toInt())
        addressView.updateLinearLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            null,
            view.context.convertDpToPixel(16f),
            view.context.convertDpToPixel(16f)
        )
        // The holder is cleared first, so repeated redraws replace the summary instead of stacking
        // copies.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(addressView)
    }
}

/*
 * Lets the user edit a phone number for one form field and keeps it as this particle's submitted
 * value. drawValue shows the stored number or a placeholder in the row, and onClick opens a dialog
 * with a country spinner, a country-code field and a number field, all prefilled from the stored
 * value. Confirming runs check, which parses and validates the input with libphonenumber. A valid
 * result is stored in E.164 form, triggers onchange if the value changed, and redraws the parent.
 * Invalid input leaves the dialog open and shows a toast. formData then submits current_value
 * under data.submit_name.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.app.Activity
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputLayout
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import java.util.Locale

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputPhonenumberParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.countryCode
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.widgets.input.InputEditPhoneWidget

class PhonenumberParticle(
    parent: ClassiInputWidget,
    data: DataStructureClassiInputPhonenumberParticle
) : BaseParticle<DataStructureClassiInputPhonenumberParticle>(parent, data) {

    /**
     * This is our current value to push.
     */
    var current_value = data.value

    /**
     * Submits whatever current_value holds: the initial data.value until a dialog is confirmed
     * with a valid number, and the E.164 string after that.
     */
    override fun formData(formData: FormData): FormData {
        formData.put(data.submit_name, current_value)
        return formData
    }

    /**
     * Builds a new TextView on every call because the parent's request_redraw calls this again
     * after each edit. A blank value shows the placeholder, or "-" when the placeholder is also
     * blank, in a lightened colour.
     */
    override fun drawValue(view: View) {

        val valueView = TextView(view.context)
        valueView.apply {
            gravity = Gravity.END
            maxLines = 2
            val paddingPx = view.context.convertDpToPixel(8f)
            setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            ellipsize = TextUtils.TruncateAt.END
            if (current_value.isBlank()) {
                text = if (data.placeholder.isBlank()) "-" else data.placeholder
                setTextColor(AppColor.placeholderColor(this@PhonenumberParticle.parent).lighten(50).toInt())
            } else {
                text = current_value
                setTextColor(AppColor.placeholderColor(this@PhonenumberParticle.parent).toInt())
            }
        }
        valueView.updateLinearLayoutParams(
            width = ViewGroup.LayoutParams.WRAP_CONTENT,
            height = ViewGroup.LayoutParams.WRAP_CONTENT,
            rightMargin = view.context.convertDpToPixel(16f),
            leftMargin = view.context.convertDpToPixel(16f)
        )
        // Clearing the holder first keeps repeated redraws from stacking one value view per call.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).apply {
            removeAllViews()
            addView(valueView)
        }
    }

    override fun onClick(view: View) {
        // The !! throws if the parent has no activity at click time.
        showEditText(parent.activity!!)
    }

    private fun showEditText(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        val phonePickerView = activity.inflate(R.layout.input_edit_phone_widget_popup)
        phonePickerView.findViewById<TextView>(R.id.phone_picker_title).apply {
            text = data.message
            setIsVisibleBool(data.message.isNotEmpty())
        }
        phonePickerView.findViewById<TextView>(R.id.phone_picker_text).apply {
            text = data.text
            setIsVisibleBool(data.text.isNotEmpty())
        }
        phonePickerView.findViewById<TextInputLayout>(R.id.phone_number_label).apply {
            hint = data.placeholder
        }
        // The device's country code serves both as the default region for parsing and as the
        // spinner selection when the stored value cannot be parsed.
        val default_country_code = activity.countryCode
        val phoneUtil = PhoneNumberUtil.getInstance()
        // Builds one entry per region supported by libphonenumber, named in the device language
        // and sorted by that name. Several regions can share one calling code.
        val localCodes = phoneUtil.supportedRegions.map {
            InputEditPhoneWidget.CountyCodes(
                localeCode = it,
                localName = Locale(Locale.getDefault().language, it).displayCountry,
                countryCode = phoneUtil.getCountryCodeForRegion(it)
            )
        }.sortedBy { it -> it.localName }

        // The labels keep the order of localCodes, for example "Netherlands (+31)", so a spinner
        // position indexes localCodes directly.
        val arrayAdapter = ArrayAdapter(
            activity,
            android.R.layout.simple_spinner_item,
            localCodes.map { "${it.localName} (+${it.countryCode})" })
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        phonePickerView.findViewById<Spinner>(R.id.country_spinner).apply {

            adapter = arrayAdapter
            // Each selection, including the one made in code below, overwrites the country-code
            // field with "+code" and moves the cursor to the end of the number field.
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    val cCode = "+${localCodes[position].countryCode}"
                    phonePickerView.findViewById<EditText>(R.id.country_code)
                        .setText(cCode)
                    phonePickerView.findViewById<EditText>(R.id.phone_number).apply {
                        requestFocus()
                        setSelection(text.length)
                    }
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                    phonePickerView.findViewById<EditText>(R.id.country_code).setText("")
                }

            }
        }

        // Tapping the code field opens the spinner, so the code normally comes from a spinner
        // choice.
        phonePickerView.findViewById<EditText>(R.id.country_code).setOnClickListener {
            phonePickerView.findViewById<Spinner>(R.id.country_spinner).performClick()
        }

        // A blank or malformed stored value makes parse throw. That case is logged and falls
        // through to the default-country branch.
        val number: Phonenumber.PhoneNumber? = try {
            phoneUtil.parse(current_value, default_country_code)
        } catch (e: NumberParseException) {
            AlmaLog.d(e)
            null
        }
        // If we could parse the current number, select it:
        if (number != null) {
            // Prefills the split form. For example, a stored "+31612345678" becomes "+31" and the
            // national format of the number.
            phonePickerView.findViewById<EditText>(R.id.country_code)
                .setText("+${number.countryCode}")
            phonePickerView.findViewById<EditText>(R.id.phone_number).setText(
                phoneUtil.format(
                    number,
                    PhoneNumberUtil.PhoneNumberFormat.NATIONAL
                )
            )
            // indexOfLast picks the last region in name order with this calling code. For shared
            // codes, the spinner may show a different region than the number's own, but the code
            // field receives the same "+code".
            val found = localCodes.indexOfLast { it.countryCode == number.countryCode }
            phonePickerView.findViewById<Spinner>(R.id.country_spinner).setSelection(found)
        } else {

            // Select the default:
            val found = localCodes.indexOfLast { it.localeCode == default_country_code }
            // Falls back to the entry whose region code matches the device country.
            phonePickerView.findViewById<Spinner>(R.id.country_spinner).setSelection(found)
            phonePickerView.findViewById<EditText>(R.id.phone_number).apply {
                requestFocus()
                // Move the cursor to the end:
                setSelection(text.length)
            }
        }
        builder.setView(phonePickerView)

        // This listener is empty because the real handler is attached after show. Replacing it
        // there stops the dialog from closing automatically on OK.
        builder.setPositiveButton(activity.getString(R.string.app_ok)) { _: DialogInterface, _: Int ->
        }
        builder.setNegativeButton(activity.getString(R.string.app_cancel)) { dialogInterface: DialogInterface, _: Int ->
            dialogInterface.cancel()
        }

        // The dialog must be shown first, since getButton returns the buttons only once they
        // exist.
        val dialog = builder.show()
        DialogManager.registerNewDialog(dialog)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.setCanceledOnTouchOutside(false)
        // On invalid input, the dialog stays open and only a toast appears, so the user can
        // correct the number.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            val number = check(phonePickerView, phoneUtil, default_country_code)
            if (number != null) {
                val oldVal = current_value
                // Stores the number in E.164 form. For example, code "+31" with number "06
                // 12345678" is stored as "+31612345678".
                current_value = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164)
                // If our value now changes, trigger an onchange:
                if (current_value != oldVal && data.onchange.isDefined) {
                    parent.openLink(data.onchange)
                }
                AlmaLog.d("Real value $current_value ")
                // Redrawing after current_value is updated makes drawValue show the new number.
                parent.request_redraw()
                parent.clearWidgetsWithName(data.onfocusClearGroup)
                activity.hideKeyboard()
                dialog.cancel()
            } else {
                Toast.makeText(
                    activity,
                    R.string.app_phonenumber_error_invalid_number,
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Joins the code and number fields with a space, for example "+31 612345678", and parses the
     * result. A leading "+" makes the library take the calling code from the text. The default
     * region matters only when the code field lacks a "+", as after onNothingSelected clears it.
     * Returns null if parsing fails or the number is not a valid number.
     */
    fun check(
        view: View,
        phoneUtil: PhoneNumberUtil,
        default_country_code: String
    ): Phonenumber.PhoneNumber? {
        return try {
            val number = phoneUtil.parse(
                view.findViewById<EditText>(R.id.country_code).text.toString() + " " + view.findViewById<EditText>(
                    R.id.phone_number
                ).text, default_country_code
            )
            if (phoneUtil.isValidNumber(number)) {
                AlmaLog.d("Invalid phone number")
                number
            } else {
                null
            }
        } catch (e: NumberParseException) {
            AlmaLog.e(e)
            return null
        }
    }

}

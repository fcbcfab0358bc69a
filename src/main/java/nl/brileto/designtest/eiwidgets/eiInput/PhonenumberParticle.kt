/*
 * Shows a phone number as a read-only form field and edits it in a popup dialog, using
 * libphonenumber to parse, validate and format it. drawValue renders currentValue, and tapping the
 * field or the particle opens showEditText. The dialog combines a country-code spinner with a
 * national-number field. On OK, check parses the two together, and the result is stored back in
 * currentValue in E.164 form before the particle asks its parent to redraw. formData and isValid
 * read the same currentValue, so both see the last value accepted from the dialog.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.app.Activity
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.util.Locale
import kotlinx.android.synthetic.main.ei_enhanced_text_particle.view.*
import kotlinx.android.synthetic.main.input_edit_phone_widget_popup.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputPhonenumberParticle
import nl.brileto.designtest.extensions.countryCode
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.widgets.input.InputEditPhoneWidget

class PhonenumberParticle(
    parent: EiInputWidget,
    data: DataStructureEiInputPhonenumberParticle
) : BaseParticle<DataStructureEiInputPhonenumberParticle>(parent, data) {
    /**
     * Starts from the value supplied with the data and changes only when the dialog's OK button
     * accepts an entry.
     */
    private var currentValue = data.value

    override fun formData(
        formData: FormData
    ) = formData.apply {
        put(data.submit_name, currentValue)
    }

    /**
     * The validators return null when the string passes, so any non-null result marks the field
     * invalid.
     */
    override fun isValid() = data.validators.isValidString(currentValue) == null

    override fun drawValue(view: View) {
        hideTitle(view)
        removeMarginValueHolder(view)
        replaceValueViews(view, view.context.inflate(R.layout.ei_enhanced_text_particle).apply {
            hint_holder.hint = data.title
            text_field.setText(currentValue)
            // The field is made non-focusable and non-clickable so the keyboard never edits it
            // directly, and the click listener below opens the dialog instead.
            text_field.isFocusable = false
            text_field.setTextColor(getInputTextColor().toInt())
            text_field.isClickable = false
            text_field.setOnClickListener {
                showEditText(this@PhonenumberParticle.parent.activity!!)
            }

            with(data.validators) {
                attachTo(text_field, hint_holder, this@PhonenumberParticle.parent)
            }
        })
    }

    override fun onClick(view: View) {
        showEditText(parent.activity!!)
    }

    private fun showEditText(activity: Activity) {
        val builder = AlertDialog.Builder(activity)
        val contentView =
            activity.inflate(R.layout.input_edit_phone_widget_popup).apply {
                phone_picker_title.text = data.message
                phone_picker_title.setIsVisibleBool(data.message.isNotEmpty())
                phone_picker_text.text = data.text
                phone_picker_text.setIsVisibleBool(data.text.isNotEmpty())
                phone_number_label.hint = data.placeholder

                phone_number.apply {
                    inputType = InputType.TYPE_CLASS_PHONE
                }
            }

        val default_country_code = activity.countryCode

        val phoneUtil = PhoneNumberUtil.getInstance()

        // Builds one entry per supported region, with its country name in the device language and
        // its dialling code, for example region NL with code 31. The list is sorted by that name
        // so that spinner positions match list indexes.
        val code_tuple = phoneUtil.supportedRegions.map {
            val loc = Locale(Locale.getDefault().language, it)
            val code = phoneUtil.getCountryCodeForRegion(it)
            InputEditPhoneWidget.CountyCodes(it, loc.displayCountry, code)
        }.sortedBy {
            it.localName
        }

        val adapter =
            ArrayAdapter(
                activity,
                android.R.layout.simple_spinner_item,
                code_tuple.map { "${it.localName} (+${it.countryCode})" }
            )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        contentView.country_spinner.adapter = adapter
        contentView.country_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // With no country selected the prefix is cleared, and check then relies on the default
            // region alone.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                contentView.country_code.setText("")

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // position indexes code_tuple directly, which works because the adapter was built
                // from the same list in the same order.
                val country_code = code_tuple[position].countryCode
                contentView.country_code.setText("+$country_code")
                contentView.phone_number.requestFocus()
                // Moves the cursor to the end of the number so the user can continue typing after
                // choosing a country.
                contentView.phone_number.setSelection(contentView.phone_number.text.length)
            }

        }
        contentView.country_code.setOnClickListener {
            contentView.country_spinner.performClick()
        }

        // The stored value is parsed against the device's country, so a number without a + prefix
        // is read as a national number of that region. A value that fails to parse only leaves the
        // dialog unfilled.
        val real_number = try {
            phoneUtil.parse(currentValue, default_country_code)
        } catch (e: NumberParseException) {
            AlmaLog.d(e)
            null
        }

        if (real_number != null) {
            contentView.country_code.setText("+${real_number.countryCode}")
            contentView.phone_number.setText(phoneUtil.format(real_number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL))
            // Several regions can share one dialling code (+1, for example), so the last matching
            // entry in the sorted list is selected.
            contentView.country_spinner.setSelection(code_tuple.indexOfLast {
                it.countryCode == real_number.countryCode
            })
        } else {
            // With nothing usable stored, the spinner starts at the device's own region.
            contentView.country_spinner.setSelection(code_tuple.indexOfLast {
                it.localeCode == default_country_code
            })
            contentView.phone_number.requestFocus()
            contentView.phone_number.setSelection(contentView.phone_number.text.length)
        }

        builder.setView(contentView)

        // Replaced below so the dialog stays open on an invalid number
        builder.setPositiveButton(
            activity.getString(R.string.app_ok)
        ) { _, _ -> }

        builder.setNegativeButton(
            activity.getString(R.string.app_cancel)
        ) { dialog, _ ->
            dialog.cancel()
        }

        val dialog = builder.show()
        DialogManager.registerNewDialog(dialog)
        dialog.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // Touching outside the dialog does not cancel it, so the entry ends through its buttons.
        dialog.setCanceledOnTouchOutside(false)
        // Each press runs three cases in order. A blank number clears the value and closes the
        // dialog. A valid number is stored and the dialog closes. Anything else shows a toast and
        // keeps the dialog open for correction.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val parsedNumber = check(contentView, phoneUtil, default_country_code)

            if (contentView.phone_number.text.isBlank()) {
                currentValue = ""
                parent.request_redraw()
                activity.hideKeyboard()
                dialog.cancel()
            } else if (parsedNumber != null) {
                val previousValue = currentValue
                // Stores the canonical form, for example "+31 06 12345678" becomes "+31612345678".
                // The onchange link fires only when that form differs from the previous one.
                currentValue = phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.E164)
                if (currentValue != previousValue && data.onchange.isDefined) {
                    parent.openLink(data.onchange)
                }
                AlmaLog.d("Real value $currentValue ")
                parent.request_redraw()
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
     * Returns the parsed number only when the library also considers it valid, and returns null
     * when parsing fails or the number is invalid.
     */
    fun check(view: View, phoneUtil: PhoneNumberUtil, default_country_code: String): Phonenumber.PhoneNumber? {
        var output: Phonenumber.PhoneNumber? = null
        try {
            // Joins the shown prefix and the typed digits. A "+code" prefix makes the parser use
            // that country code, and without one it falls back to default_country_code.
            val phoneNumber = "${view.country_code.text} ${view.phone_number.text}"

            val parsed = phoneUtil.parse(phoneNumber, default_country_code)
            if (phoneUtil.isValidNumber(parsed)) {
                AlmaLog.d("Invalid phone number")
                output = parsed
            }
        } catch (e: NumberParseException) {
            AlmaLog.d(e.message ?: e.toString())
        }

        return output
    }

}

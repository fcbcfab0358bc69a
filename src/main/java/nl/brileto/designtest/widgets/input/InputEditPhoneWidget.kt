/*
 * Shows a phone number as a tappable row and edits it in a dialog built from a country spinner and
 * a number field. The dialog is first filled from the stored value, parsed with the libphonenumber
 * library. The confirm button replaces the stored value only with a valid number, in E.164 form. A
 * changed value also notifies the hosting fragment and can follow the onchange link. While that
 * link runs, the row shows a progress bar until a callback message carrying this widget's submit
 * name hides it.
 */
package nl.brileto.designtest.widgets.input

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import java.util.Locale
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getCountryCode
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class InputEditPhoneWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    /**
     * One spinner entry: the library's region code, the country name in the device language, and
     * the numeric calling code for that region.
     */
    data class CountyCodes(val localeCode: String, val localName: String, val countryCode: Int)

    override val submitName: String = obj.getStringWithDefault("submit_name", "")
    private val title: String = obj.getStringWithDefault("title", "")
    private val message: String = obj.getStringWithDefault("message", "")
    /**
     * Mutable because a confirmed edit overwrites it with the E.164 form; formData and onAttach
     * read whatever it currently holds.
     */
    private var value: String = obj.getStringWithDefault("value", "")
    private val onchange: Link = obj.optLink("onchange")

    override fun viewResourceIdentifier(): Int {
        return R.layout.input_edit_phone_widget
    }

    override fun configureView(view: View) {
        view.setRipple(AppColor.transparent(), AppColor.baseColor(this))
        // The row view is handed to the dialog so the confirm handler can update this row's value
        // text and progress bar.
        view.setOnClickListener { showEditText(activity!!, view) }

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.value).text = value
    }

    override fun onAttach(view: View) {
        AlmaLog.d("on attach $value")
        // Re-applies the current value so a re-attached view shows edits made after configureView
        // ran.
        view.findViewById<TextView>(R.id.value).text = value
    }

    @SuppressLint("SetTextI18n")
    private fun showEditText(activity: Activity, rootView: View) {
        val editBuilder = AlertDialog.Builder(activity)
        val view = activity.inflate(R.layout.input_edit_phone_widget_popup)

        view.findViewById<TextView>(R.id.phone_picker_title).text = title
        view.findViewById<TextView>(R.id.phone_picker_text).text = message
        // Used as the default region when parsing numbers without a leading "+", and as the
        // fallback spinner selection when the stored value cannot be parsed.
        val defaultCountryCode = activity.getCountryCode()

        // Builds one entry per region the library supports, with names in the device language; for
        // example, region "DE" under language "en" gives "Germany" with code 49.
        fun getSpinnerItems(): List<CountyCodes> {
            val phoneUtil = PhoneNumberUtil.getInstance()
            val regionsList = phoneUtil.supportedRegions
            val prefLanguage = Locale.getDefault().language


            val countryCodes = ArrayList<CountyCodes>(regionsList.size)
            for (region in regionsList) {
                val locale = Locale(prefLanguage, region)
                countryCodes.add(CountyCodes(region, locale.displayCountry, phoneUtil.getCountryCodeForRegion(region)))
            }

            // Sorting by the localized name puts the spinner in alphabetical order, and this
            // sorted list's index is the spinner position used by the listener and by fillView.
            val sortedCodes = countryCodes.sortedBy { it.localName }
            return sortedCodes
        }

        fun configureSpinner(): List<CountyCodes> {
            val sortedCodes = getSpinnerItems()

            val spinnerItems = ArrayList<String>(sortedCodes.size)
            for (localName in sortedCodes) {
                // Produces labels such as "Netherlands (+31)".
                spinnerItems.add("${localName.localName} (+${localName.countryCode.toString()})")
            }

            val spinnerAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, spinnerItems)
            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            view.findViewById<Spinner>(R.id.country_spinner).adapter = spinnerAdapter

            view.findViewById<Spinner>(R.id.country_spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                    // Picking a country writes its calling code into the code field, then moves
                    // focus and the cursor to the end of the number field.
                    view.findViewById<EditText>(R.id.country_code).setText("+" + sortedCodes[position].countryCode)
                    view.findViewById<EditText>(R.id.phone_number).requestFocus()
                    view.findViewById<EditText>(R.id.phone_number).setSelection(view.findViewById<EditText>(R.id.phone_number).text.length)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    view.findViewById<EditText>(R.id.country_code).setText("")
                }
            }
            // Tapping the code field opens the spinner, so the code is chosen from the list rather
            // than typed.
            view.findViewById<EditText>(R.id.country_code).setOnClickListener {
                view.findViewById<Spinner>(R.id.country_spinner).performClick()
            }
            return sortedCodes
        }

        val spinnerList = configureSpinner()
        fun fillView(view: View) {
            val phoneUtil = PhoneNumberUtil.getInstance()
            // An empty or malformed stored value makes parse throw; the exception is logged and
            // turned into null, which selects the fallback branch.
            val number = try {
                phoneUtil.parse(value, defaultCountryCode)
            } catch (e: NumberParseException) {
                AlmaLog.e(e)
                null
            }

            if (number != null) {
                view.findViewById<EditText>(R.id.country_code).setText("+" + number.countryCode.toString())
                view.findViewById<EditText>(R.id.phone_number).setText(phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL))
                // Several regions can share a calling code (for example, +1), so the last matching
                // entry in sorted order is chosen, which need not be the user's own region.
                val selection = spinnerList.indexOfLast { it.countryCode == number.countryCode }
                view.findViewById<Spinner>(R.id.country_spinner).setSelection(selection)
            } else {
                val selection = spinnerList.indexOfLast { it.localeCode == defaultCountryCode }
                view.findViewById<Spinner>(R.id.country_spinner).setSelection(selection)
                view.findViewById<EditText>(R.id.phone_number).requestFocus()
                view.findViewById<EditText>(R.id.phone_number).setSelection(view.findViewById<EditText>(R.id.phone_number).text.length)
            }
        }
        fillView(view)

        editBuilder.setView(view)

        // The empty listener only creates the button; the real handler is attached after show(),
        // so an invalid number leaves the dialog open instead of dismissing it.
        editBuilder.setPositiveButton(activity.getString(R.string.app_ok)) { _, _ -> }
        editBuilder.setNegativeButton(activity.getString(R.string.app_cancel)) { dialog, _ -> dialog.cancel() }

        val dialog = editBuilder.create()
        // Asks for the soft keyboard to be visible as soon as the dialog opens.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()

        // getButton only returns the button after show(), which is why this handler is set last.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val phoneUtil = PhoneNumberUtil.getInstance()
            // Keeps the previous value so onchange runs only when the confirmed number differs
            // from it.
            val realValueOldValue = value
            val number = check(view, phoneUtil, defaultCountryCode)
            if (number == null) {
                Toast.makeText(activity, R.string.app_phonenumber_error_invalid_number, Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // E.164 is the canonical form, for example "+31612345678", so the same number entered
            // in different formats compares equal to the old value.
            value = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164)

            delegate?.getFragment { fragment -> fragment.notifyUpdate() }
            // The progress bar shown here stays visible until onMessage receives a callback
            // carrying this widget's submit name.
            if (value != realValueOldValue && onchange.isDefined) {
                rootView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                openLink(onchange)
            }
            AlmaLog.d("Real value $value ")
            (rootView.findViewById<View>(R.id.value) as TextView).text = value
            activity.hideKeyboard()
            dialog.cancel()
        }
    }

    /**
     * Joins the code and number fields, for example "+31" and "06 12345678" into "+31 06
     * 12345678", then parses the result. Because the text normally starts with "+", the calling
     * code comes from the text rather than the default region. The method returns the number only
     * if the library judges it valid, and null if it is invalid or cannot be parsed.
     */
    fun check(view: View, phoneUtil: PhoneNumberUtil, default_country_code: String): Phonenumber.PhoneNumber? {
        val processedNumber: Phonenumber.PhoneNumber? = try {
            val phoneNumber = view.findViewById<EditText>(R.id.country_code).text.toString() + " " + view.findViewById<EditText>(R.id.phone_number).text
            val number = phoneUtil.parse(phoneNumber, default_country_code)
            if (phoneUtil.isValidNumber(number)) {
                AlmaLog.d("Invalid phone number")
                number
            } else {
                null
            }
        } catch (e: NumberParseException) {
            AlmaLog.e(e)
            null
        }
        return processedNumber
    }

    /**
     * Only UPDATE_VALUE_FROM_CALLBACK is handled, and only when its submit_name equals this
     * widget's; it hides the progress bar shown when onchange was opened.
     */
    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        when (message.type) {
            WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK -> {
                val submitName: String? = message.parameters["submit_name"] as? String
                if (submitName != null) {
                    if (submitName == this.submitName) {
                        val widgetView = this.view
                        if (widgetView != null) {
                            val progressBar = widgetView.findViewById<ProgressBar?>(R.id.progress_bar)
                            progressBar?.visibility = View.GONE
                        }
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Adds the current value under submitName to the data collected by the base class.
     */
    override fun formData(): FormData {
        val data = super.formData()
        data[submitName] = value
        return data
    }

    override fun separator_default(): Boolean {
        return true
    }
}

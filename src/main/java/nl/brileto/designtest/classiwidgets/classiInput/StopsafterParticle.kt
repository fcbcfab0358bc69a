/*
 * A form-input particle that lets the user pick a "stops after" value, either a count from 0 to
 * 100 or a calendar date, and keeps it as one string in current_value. drawValue shows that string
 * in the widget row. onClick opens a full-screen popup whose two holders lead to a count list or,
 * through datePicker, to a date picker. Both paths write current_value, ask the parent to redraw,
 * clear the widget group named by onfocusClearGroup, open the onchange link and cancel the popup.
 * formData then submits the raw string under submit_name.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputStopsafterParticle
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DateData
import nl.brileto.designtest.utilities.DialogManager

class StopsafterParticle(parent: ClassiInputWidget, data: DataStructureClassiInputStopsafterParticle) : BaseParticle<DataStructureClassiInputStopsafterParticle>(parent, data) {
    /**
     * Holds either a count such as "3" or a date in formatComputer("date") form. Whichever path
     * set it last decides how it is read.
     */
    var current_value : String = data.value
    /**
     * The popup currently open, replaced on each click. The back button and both selection
     * handlers read this field when they run, so they close the latest popup.
     */
    var dialog: Dialog? = null

    override fun drawValue(view: View) {
        val text = TextView(view.context)
        text.gravity = Gravity.END
        text.setMaxLines(1)
        val padding = view.context.convertDpToPixel(8f)
        text.setPadding(padding, padding, padding, padding)
        text.ellipsize = TextUtils.TruncateAt.END
        // The date parse is tried first. Only a value it rejects is read as a number, through
        // saveTransformToInt with 0 as the passed default.
        val parsedDate = DateData.parseNullable("date", current_value)
        val parsedNumber = current_value.saveTransformToInt(0)
        if(parsedDate==null) text.text = localizeAmount(parsedNumber, view.context)
        else text.text = parsedDate.formatHuman("date")
        text.setTextColor(AppColor.placeholderColor(parent).toInt())
        text.updateLinearLayoutParams(width = ViewGroup.LayoutParams.WRAP_CONTENT, height = ViewGroup.LayoutParams.WRAP_CONTENT, rightMargin = view.context.convertDpToPixel(16f), leftMargin = view.context.convertDpToPixel(16f))
        // The holder is emptied first so that repeated redraws do not stack TextViews.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(text)
    }

    override fun onClick(view: View) {
        val context = view.context
        val popup = context.inflate(R.layout.classi_input_widget_stopsafter_popup)
        var settings = CircleButton.SettingsIcon(24f, 32f, "cl_arrow_left", background = AppColor.transparent(), text_color = AppColor.highlightColor(parent))
        popup.findViewById<CircleButton>(R.id.popup_back_button).setSettings(settings)
        popup.findViewById<CircleButton>(R.id.popup_back_button).setOnClickListener { event -> dialog?.dismiss() }

        val header = popup.findViewById<TextView>(R.id.popup_header)
        header.text = data.title

        // Fills the amount and date fields from current_value before any listener can change them.
        updateValues(popup)

        // Taps within 300 ms of the previous handled tap are ignored
        var last = System.currentTimeMillis() - 500
        // Both holders share `last`, so a tap on either one blocks the other for 300 ms. It starts
        // 500 ms in the past so the first tap passes the check.
        popup.findViewById<LinearLayout>(R.id.popup_times_holder).setOnClickListener {
            if((System.currentTimeMillis() - last) > 300) {
                // The list position equals the count. Position 0 shows the placeholder or "-", 1
                // gives "1 " plus the one-time string, and 5 gives "5 " plus the multiple-time
                // string.
                val amounts = (0..100).toList().map { it -> localizeAmount(it, view.context) }.toTypedArray()
                val builder: AlertDialog.Builder = AlertDialog.Builder(view.context)
                builder.setItems(amounts) { dialog, number ->
                    popup.findViewById<TextView>(R.id.popup_amount).text = localizeAmount(number, view.context)
                    popup.findViewById<TextView>(R.id.popup_date).text = data.placeholder
                    // Storing a count replaces any stored date, so the popup's date field falls
                    // back to the placeholder.
                    current_value = number.toString()
                    parent.request_redraw.invoke()
                    parent.clearWidgetsWithName(data.onfocusClearGroup)
                    parent.openLink(data.onchange)
                    this.dialog?.cancel()
                }
                builder.show()
                last = System.currentTimeMillis()
            }
        }

        popup.findViewById<LinearLayout>(R.id.popup_date_holder).setOnClickListener {
            if((System.currentTimeMillis() - last) > 300) {
                datePicker(popup)
                last = System.currentTimeMillis()
            }
        }

        // Full-screen light theme without a title bar. It is registered with DialogManager only
        // after show().
        val dialog = Dialog(view.context, android.R.style.Theme_Light_NoTitleBar)
        dialog.setContentView(popup)
        dialog.setOnShowListener { }
        dialog.show()
        DialogManager.registerNewDialog(dialog)
        this.dialog = dialog
    }

    fun localizeAmount(number: Int, context: Context) : String {
        // Zero means no count is chosen. A blank placeholder is shown as "-".
        if(number==0) return if(data.placeholder.isBlank()) "-" else data.placeholder
        else if (number==1) return "$number ${context.getString(R.string.app_input_stopafter_one_time)}"
        else return "$number ${context.getString(R.string.app_input_stopafter_multiple_time)}"
    }

    /**
     * Shows the active mode in its own field and the placeholder in the other, using the same
     * date-then-number order as drawValue.
     */
    private fun updateValues(view: View) {
        val parsedDate = DateData.parseNullable("date", current_value)
        val parsedNumber = current_value.saveTransformToInt(0)

        if(parsedDate==null) {
            view.findViewById<TextView>(R.id.popup_amount).text = localizeAmount(parsedNumber, view.context)
            view.findViewById<TextView>(R.id.popup_date).text = data.placeholder
        }
        else {
            view.findViewById<TextView>(R.id.popup_amount).text = data.placeholder
            view.findViewById<TextView>(R.id.popup_date).text = parsedDate.formatHuman("date")
        }
    }

    fun datePicker(view: View) {
        parent.activity?.hideKeyboard()
        view.findViewById<TextView>(R.id.popup_amount).clearFocus()
        // The picker opens on this value's year, month and day. Its hour and minute carry into the
        // new date.
        val current = DateData.parse("date", current_value)
        // Uses the device-default light alert theme from API 22 up, and the plain dialog theme
        // below that.
        val style = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) android.R.style.Theme_DeviceDefault_Light_Dialog_Alert else android.R.style.Theme_Dialog
        val datePickerDialog = DatePickerDialog(view.context, style, DatePickerDialog.OnDateSetListener { view1, year, month, dayOfMonth ->
            val date = DateData(dayOfMonth, month, year, current.hour, current.minute)
            current_value = date.formatComputer("date")
            AlmaLog.d("Return $current_value")
            parent.request_redraw.invoke()
            parent.clearWidgetsWithName(data.onfocusClearGroup)
            parent.openLink(data.onchange)
            view.findViewById<TextView>(R.id.popup_amount).text = data.placeholder
            view.findViewById<TextView>(R.id.popup_date).text = date.formatHuman("date")
            // After a date is set, the surrounding popup is cancelled as well.
            dialog?.cancel()
        }, current.year, current.month, current.day)
        datePickerDialog.show()
    }

    override fun formData(formData: FormData): FormData {
        // The raw string is submitted unchanged, whether it holds a count or a date.
        formData.put(data.submit_name, current_value)
        return formData
    }
}

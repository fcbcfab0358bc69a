/*
 * Shows a date, time or datetime value as a text cell and lets the user change it through a picker
 * matching the data's type. A click builds the picker from current_value and the min/max bounds.
 * The picker's callback clamps the chosen value into that range, stores it in computer format, and
 * then requests a redraw. It also clears the focus-clear group and opens the onchange link.
 * formData submits whatever current_value holds at that moment.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.app.Dialog
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputDatetimeParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DateData
import nl.brileto.designtest.utilities.pickers.AbstractDateTimePicker
import nl.brileto.designtest.utilities.pickers.DatePicker
import nl.brileto.designtest.utilities.pickers.DateTimePicker
import nl.brileto.designtest.utilities.pickers.TimePicker

import org.jetbrains.anko.textColor

class DatetimeParticle(parent: ClassiInputWidget, data: DataStructureClassiInputDatetimeParticle) : BaseParticle<DataStructureClassiInputDatetimeParticle>(parent, data) {

    var dialog: Dialog? = null

    /**
     * Starts as the configured value and is replaced after every pick, so both drawing and
     * submission see the latest choice.
     */
    var current_value = data.value

    override fun formData(formData: FormData): FormData {
        /* Return the form data for this particle. */
        formData.put(data.submit_name, current_value)

        return formData
    }

    override fun drawValue(view: View) {
        val viewLayout = TextView(view.context).also { cell ->
            cell.gravity = Gravity.END
            cell.maxLines = 2
            val padding = view.context.convertDpToPixel(8f)
            cell.setPadding(padding, padding, padding, padding)
            cell.ellipsize = TextUtils.TruncateAt.END

            // When parsing yields null, the cell falls back to showing "-" instead of a date.
            val date = DateData.parseNullable(data.type, current_value)

            val value = date?.formatHuman(data.type) ?: "-"

            cell.text = value

            cell.textColor = AppColor.placeholderColor(this.parent as Node).toInt()

            cell.updateLinearLayoutParams(
                    width = ViewGroup.LayoutParams.WRAP_CONTENT,
                    height = ViewGroup.LayoutParams.WRAP_CONTENT,
                    rightMargin = view.context.convertDpToPixel(16f),
                    leftMargin = view.context.convertDpToPixel(16f)
            )
        }

        // Old children are removed first so that repeated draws replace the cell rather than
        // stacking copies.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(viewLayout)
    }

    /**
     * Make sure the entered date in the date/time picker is not before the the specified minValue or after maxValue.
     */
    fun fitNewTimeBetweenConstraints(newDate: DateData): DateData {
        val minDate = DateData.parseNullable(data.type, data.minValue)
        val maxDate = DateData.parseNullable(data.type, data.maxValue)

        // A null bound sets no limit, and the minimum is checked first. With a minimum of
        // 2020-01-01, a pick of 2019-12-31 returns 2020-01-01. A value inside the range comes back
        // unchanged.
        val boundedDate =
                if (minDate != null && newDate.isBefore(minDate, data.type)) minDate
                else if (maxDate != null && maxDate.isBefore(newDate, data.type)) maxDate
                else newDate

        return boundedDate
    }

    override fun onClick(view: View) {
        /* First, set the listeners */

        val onSetNewValue = object : AbstractDateTimePicker.DateTimePickerSetNewValue {
            override fun setNewValue(newDate: DateData) {
                // Clamping happens here as well as through the picker's bounds, so a value outside
                // the range is never stored.
                val boundedDate = fitNewTimeBetweenConstraints(newDate)
                // Stored in the same format the parse calls read, so the next draw and the next
                // picker can parse it again.
                current_value = boundedDate.formatComputer(data.type) // Format based on type to match input format
                /* SHOW NEW VIEW */
                parent.request_redraw.invoke()

                // Runs after the redraw request and before onchange, so the link opens after
                // dependent widgets are cleared.
                parent.clearWidgetsWithName(data.onfocusClearGroup)

                parent.openLink(data.onchange)
            }
        }

        /* Build specified object */
        val picker = when (data.type) {
            "date" -> DatePicker(view.context, DateData.parse("date", current_value), onSetNewValue)
            "time" -> TimePicker(view.context, DateData.parse("time", current_value), onSetNewValue)
            "datetime" -> DateTimePicker(view.context, DateData.parse("datetime", current_value), onSetNewValue)
            else -> DatePicker(view.context, DateData.parse("date", current_value), onSetNewValue) // Just choose date
        }

        picker.title = data.title
        // Uses the same bounds as fitNewTimeBetweenConstraints. An unrecognised type still opens a
        // date picker, but bounds and clamping parse with data.type.
        picker.lowestValue = DateData.parseNullable(data.type, data.minValue)
        picker.highestValue = DateData.parseNullable(data.type, data.maxValue)
        picker.minuteInterval = data.timeInterval

        // Nothing is stored until the callback fires, so current_value stays unchanged if no value
        // is set.
        picker.show()
    }
}

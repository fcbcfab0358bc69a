/*
 * Shows day, month and year wheels for picking a date, while the hour and minute are carried over
 * from originalValue. updateValues turns a DateData into wheel positions, getDateData reads the
 * positions back into a DateData, and onChange resets the wheels to lowestValue or highestValue
 * when the chosen date falls outside them.
 */
package nl.brileto.designtest.utilities.pickers

import android.content.Context
import android.view.View

import com.bigkoo.pickerview.lib.WheelView

import java.text.DateFormatSymbols
import java.util.Date

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.indexOfNullable
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.utilities.DateData

class DatePicker(context: Context, originalValue: DateData, callback: AbstractDateTimePicker.DateTimePickerSetNewValue) : AbstractDateTimePicker(context, originalValue, callback) {

    override var type: String = "date"

    override fun createView() = context.inflate(R.layout.custom_date_wheel)

    /**
     * Wheel positions become a DateData. Index 0 of the day wheel is day 1, and the month index
     * stays zero-based. The year index is looked up in the same year list that updateValues
     * builds, so with a range starting at 2000, index 3 gives "2003", which is then converted to
     * an int.
     */
    override fun getDateData(view: View) = DateData(
            (view.findByIdAndType(R.id.options1) as WheelView).currentItem + 1,
            (view.findByIdAndType(R.id.options2) as WheelView).currentItem,
            (view.findByIdAndType(R.id.options3) as WheelView).currentItem.let { (datePickerStartYear until datePickerEndYear).map { "$it" }[it] }.saveTransformToInt(0),
            originalValue.hour,
            originalValue.minute
    )

    override fun updateValues(view: View, currentTime: DateData) {
        val today = DateData.parseDate(Date())
        val days = (1..31).map { "$it" }
        // DateFormatSymbols.months can hold a thirteenth entry, so only the first twelve names are
        // kept and the month index matches the wheel position.
        val months = DateFormatSymbols().months.take(12)
        val years = (datePickerStartYear until datePickerEndYear).map { "$it" }
        // Fall back to the current year when the given year is outside the picker range
        val index = years.indexOfNullable("${currentTime.year}")
                ?: years.indexOfNullable("${today.year}")
        // Day 1 sits at index 0, so the wheel index is the day minus one.
        setOptions(view, R.id.options1, days, currentTime.day - 1)
        setOptions(view, R.id.options2, months, currentTime.month)
        setOptions(view, R.id.options3, years, index ?: 0)
    }

    override fun onChange(view: View) {
        val data = getDateData(view)
        // A date earlier than lowestValue moves the wheels to that bound, and the return skips the
        // upper-bound check.
        lowestValue?.let { if (data.isBefore(it, "date")) {
            updateValues(view, it)
            return
        }}
        highestValue?.let { if (it.isBefore(data, "date")) {
            updateValues(view, it)
        }}
    }
}

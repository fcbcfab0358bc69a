/*
 * Shows a date wheel counted in days from today, hour and minute wheels, and an AM/PM wheel on
 * twelve-hour locales. updateValues turns a DateData into wheel positions, getDateData rebuilds a
 * DateData from them with Joda-Time, and onChange pulls the wheels back to lowestValue or
 * highestValue. Both directions read the default locale on every call, so the wheel layout and the
 * reading agree on whether the AM/PM wheel is used.
 */
package nl.brileto.designtest.utilities.pickers

import android.content.Context
import android.view.View

import com.bigkoo.pickerview.lib.WheelView

import java.util.Locale

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.hasAmPmClock
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.utilities.DateData

import org.joda.time.DateTime
import org.joda.time.Days

class DateTimePicker(context: Context, originalValue: DateData, callback: AbstractDateTimePicker.DateTimePickerSetNewValue) : AbstractDateTimePicker(context, originalValue, callback) {

    override var type: String = "datetime"

    override fun createView() = context.inflate(R.layout.custom_datetime_wheel)

    override fun getDateData(view: View): DateData {
        val now = DateTime()
        val locale = Locale.getDefault()
        val hasAmPmClock = locale.hasAmPmClock()
        // The date wheel holds a day offset from today, so 2 means the day after tomorrow once
        // plusDays applies it.
        val date = currentInfiniteIndex(view.findByIdAndType(R.id.options1) as WheelView)
        val hour = (view.findByIdAndType(R.id.options2) as WheelView).currentItem
        val minute = (view.findByIdAndType(R.id.options3) as WheelView).currentItem
        val key = if (hasAmPmClock) (view.findByIdAndType(R.id.options4) as WheelView).currentItem else 0
        val data = now.plusDays(date)
        // Joda months run from 1 to 12, so one is subtracted to get the zero-based month. PM adds
        // 12, so wheel hour 3 with PM gives 15, and the minute index is multiplied back by
        // minuteInterval.
        return DateData(data.dayOfMonth, data.monthOfYear - 1, data.year, hour + if (hasAmPmClock && key == 1) 12 else 0, minute * minuteInterval)
    }

    override fun updateValues(view: View, currentTime: DateData) {
        val now = DateTime()
        // The twelve-hour labels put "12" at index 0, so hour % 12 lands on it for both midnight
        // and noon.
        val array1 = (0..11).map { if (it == 0) "12" else "%02d".format(it) }
        val array2 = (0..23).map { "%02d".format(it) }
        val array3 = untilStep(0, 60, minuteInterval).map { "%02d".format(it) }
        val array4 = listOf("AM", "PM")
        val locale = Locale.getDefault()
        val hasAmPmClock = locale.hasAmPmClock()
        // Counts the whole days from today to the target date to place the date wheel. A past date
        // gives a negative count.
        val dates = Days.daysBetween(now.toLocalDate(), currentTime.toJoda().toLocalDate()).days
        infiniteScrollUpdater(view, R.id.options1, dates, now)
        if (hasAmPmClock) {
            setOptions(view, R.id.options2, array1, currentTime.hour % 12)
            // Minutes are rounded down to the interval, so 37 with an interval of 15 gives index
            // 2.
            setOptions(view, R.id.options3, array3, currentTime.minute / minuteInterval)
            setOptions(view, R.id.options4, array4, if (currentTime.hour >= 12) 1 else 0)
        } else {
            setOptions(view, R.id.options2, array2, currentTime.hour)
            setOptions(view, R.id.options3, array3, currentTime.minute / minuteInterval)
            (view.findByIdAndType(R.id.options4) as WheelView).run { visibility = View.GONE }
        }
    }

    override fun onChange(view: View) {
        val data = getDateData(view)
        // A moment earlier than lowestValue resets the wheels to that bound and returns, so the
        // upper-bound check is not applied as well.
        lowestValue?.let { if (data.isBefore(it, "datetime")) {
            updateValues(view, it)
            return
        }}
        highestValue?.let { if (it.isBefore(data, "datetime")) {
            updateValues(view, it)
        }}
    }
}

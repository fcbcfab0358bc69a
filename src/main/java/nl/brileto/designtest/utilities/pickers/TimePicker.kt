/*
 * Shows hour and minute wheels, plus an AM/PM wheel on twelve-hour locales, for picking a time
 * while the day, month and year of originalValue stay fixed. updateValues places the wheels from a
 * DateData and getDateData reads them back. onChange snaps to lowestValue or highestValue, and
 * show sets the dialog width according to whether the third wheel is visible.
 */
package nl.brileto.designtest.utilities.pickers

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.bigkoo.pickerview.lib.WheelView

import java.util.Locale

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.hasAmPmClock
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.utilities.DateData

class TimePicker(context: Context, originalValue: DateData, callback: AbstractDateTimePicker.DateTimePickerSetNewValue) : AbstractDateTimePicker(context, originalValue, callback) {

    override var type: String = "time"

    override fun createView() = context.inflate(R.layout.custom_time_wheel)

    override fun getDateData(view: View): DateData {
        val locale = Locale.getDefault()
        val hasAmPmClock = locale.hasAmPmClock()
        val hour = (view.findByIdAndType(R.id.options1) as WheelView).currentItem
        val minute = (view.findByIdAndType(R.id.options2) as WheelView).currentItem
        val key = if (hasAmPmClock) (view.findByIdAndType(R.id.options3) as WheelView).currentItem else 0
        // PM adds 12 to the wheel hour, so index 0 means noon with PM and midnight with AM. The
        // minute index is multiplied back by minuteInterval, so index 3 with an interval of 5
        // gives 15.
        return DateData(originalValue.day, originalValue.month, originalValue.year, hour + if (hasAmPmClock && key == 1) 12 else 0, minute * minuteInterval)
    }

    override fun updateValues(view: View, currentTime: DateData) {
        val array1 = (0..11).map { if (it == 0) "12" else "%02d".format(it) }
        val array2 = (0..23).map { "%02d".format(it) }
        val array3 = untilStep(0, 60, minuteInterval).map { "%02d".format(it) }
        val array4 = listOf("AM", "PM")
        val locale = Locale.getDefault()
        val hasAmPmClock = locale.hasAmPmClock()
        if (hasAmPmClock) {
            // hour % 12 sends both 0 and 12 to index 0, the "12" label, and the AM/PM wheel then
            // tells them apart.
            setOptions(view, R.id.options1, array1, currentTime.hour % 12)
            setOptions(view, R.id.options2, array3, currentTime.minute / minuteInterval)
            setOptions(view, R.id.options3, array4, if (currentTime.hour >= 12) 1 else 0)
        } else {
            // On 24-hour locales the hour is used directly as the index and the AM/PM wheel is
            // hidden.
            setOptions(view, R.id.options1, array2, currentTime.hour)
            setOptions(view, R.id.options2, array3, currentTime.minute / minuteInterval)
            (view.findByIdAndType(R.id.options3) as WheelView).run { visibility = View.GONE }
        }
    }

    override fun onChange(view: View) {
        val data = getDateData(view)
        // A time earlier than lowestValue resets the wheels to it and returns, so the upper bound
        // is not checked as well.
        lowestValue?.let { if (data.isBefore(it, "time")) {
            updateValues(view, it)
            return
        }}
        highestValue?.let { if (it.isBefore(data, "time")) {
            updateValues(view, it)
        }}
    }

    /**
     * The width is set on the dialog that super.show() returns, because the space needed depends
     * on how many wheels are visible.
     */
    override fun show(): AlertDialog {
        val dialog = super.show()
        val locale = Locale.getDefault()
        val hasAmPmClock = locale.hasAmPmClock()
        // 270 dp is used for three wheels and 200 dp for two. convertDpToPixel turns the value
        // into pixels for setLayout, and the height wraps the content.
        val width = if (hasAmPmClock) 270f else 200f
        dialog.window.setLayout(context.convertDpToPixel(width), ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }
}

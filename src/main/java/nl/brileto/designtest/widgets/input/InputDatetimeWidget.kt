/*
 * Renders a date, time or datetime input described by a JSON object, shows its value in human form
 * and keeps a machine-format value for form submission. configureView parses the stored value into
 * a DateData, displays it through updateViewValue and gives the top bar a click listener built
 * from the widget, the view and that parsed time. The picker setup methods fill the wheels from
 * the option lists built in init and select the entries matching a DateData, while
 * toggleVisibility shows only the spinner that matches type. updateViewValue rounds minutes down
 * to time_interval and, only when the machine-format value changes, stores it and opens the
 * onchange link; formData submits that value under submit_name.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DateData
import org.json.JSONObject

class InputDatetimeWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    var visible: Boolean = false
    val title = obj.getStringWithDefault("title", "")
    val submit_name = obj.getStringWithDefault("submit_name", "submit_name")
    var value = obj.getStringWithDefault("value", "")!!
    var type = obj.getStringWithDefault("type", "")!!
    var min_value = obj.getStringWithDefault("min_value", "")!!
    var max_value = obj.getStringWithDefault("max_value", "")!!
    /**
     * Must be positive: 0 makes the modulo in init throw ArithmeticException. The default of 1
     * keeps all 60 minutes.
     */
    var time_interval = obj.optInt("time_interval", 1)
    var onchange = obj.optLink("onchange")
    val minutes: List<Int>
    val hours: List<Int>
    val months: List<Int>
    val days: List<Int>
    val years: List<Int>
    val ampm: List<String>
    override var contentHash: Int = uuid.hashCode()

    var is24H: Boolean = false

    init {

        // Minutes contains values in given interval.
        val minutes = arrayListOf<Int>()
        (0..59).forEach {
            // For example, an interval of 15 keeps 0, 15, 30 and 45.
            if (it % time_interval == 0) {
                minutes.add(it)
            }
        }
        this.minutes = minutes
        this.hours = (0..23).toList()
        // Months are zero-based, so each entry indexes DateFormatSymbols.months directly in
        // setDatePicker.
        this.months = (0..11).toList()
        this.days = (1..31).toList()
        this.years = (1900..2099).toList()
        this.ampm = listOf("am", "pm")
    }

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = title

        view.findViewById<ImageHolder>(R.id.edit_icon).setIcon(
            if (type == "time") "md-clock" else "md-calendar",
            24,
            AppColor.black()
        )

        val current_time: DateData = DateData.parse(type, value)

        // With no spinner view passed, only the main value label can change here.
        updateViewValue(current_time, view, null)

        view.setRipple(this)

        view.findViewById<LinearLayout>(R.id.top_bar).setOnClickListener(InputDatetimeWidgetConfigureViewClosure(this, view, current_time))
    }

    internal fun updateViewValue(current_time: DateData, view: View?, spinner_view: View?) {

        // The label and the stored value both use the rounded time.
        val roundedtime = roundMinutes(current_time)
        (view?: this.view)?.let {
            val human_value = roundedtime.formatHuman(type)
            it.findViewById<TextView>(R.id.value).text = human_value
        }
        // Comparing machine formats means onchange only fires on a real change. On first display,
        // a stored value whose minutes fall off the interval is rewritten and fires onchange.
        if (roundedtime.formatComputer(type) != this.value) {
            this.value = roundedtime.formatComputer(type)
            openLink(onchange)

            spinner_view?.let {
                // The spinner label shows the unrounded time, unlike the main value label.
                it.findViewById<TextView>(R.id.current_time).text = current_time.formatHuman(type)
            }
        }
    }

    internal fun toggleVisibility(view: View) {

        // All three spinners are hidden first, so an unrecognised type leaves none visible.
        view.findViewById<LinearLayout>(R.id.date_spinner).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.datetime_spinner).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.time_spinner).visibility = View.GONE

        if (type == "date") {
            view.findViewById<LinearLayout>(R.id.date_spinner).visibility = View.VISIBLE
        } else if (type == "datetime") {
            view.findViewById<LinearLayout>(R.id.datetime_spinner).visibility = View.VISIBLE
        } else if (type == "time") {
            view.findViewById<LinearLayout>(R.id.time_spinner).visibility = View.VISIBLE
        }
    }

    private fun roundMinutes(current_time: DateData): DateData {
        var c = current_time

        // Example with interval 15: minute 37 gives 37 / 15 = 2 in integer division, and 2 * 15 =
        // 30.
        if (current_time.minute % this.time_interval != 0) {
            // Round down to the previous minute within the interval
            var minute = (current_time.minute / this.time_interval) * this.time_interval
            // The rounded minute never exceeds the original, so this keeps it within 0..59.
            minute %= 60
            c = current_time.copy(minute=minute)
        }

        return c
    }

    /**
     * Returns false when current_time falls outside the allowed range. A blank bound is ignored,
     * and a value equal to a bound passes.
     */
    internal fun checkRange(current_time: DateData): Boolean {

        // Both bounds are parsed even when blank, but a result is only used when its string is not
        // blank.
        val mindate  = DateData.parse(type, this.min_value)
        val maxdate  = DateData.parse(type, this.max_value)

        if (min_value.isNotBlank() && max_value.isNotBlank()) {
            val delta_min = kotlin.math.abs(mindate.ms() - current_time.ms())
            val delta_max = kotlin.math.abs(maxdate.ms() - current_time.ms())
            val nearest = delta_min.compareTo(delta_max)

            // When min_value is before max_value, there is a between case
            if (mindate.ms() < maxdate.ms()) {
                if (mindate.ms() > current_time.ms()) {
                    return false
                }
                if (maxdate.ms() < current_time.ms()) {
                    return false
                }
            } else {

                // When min_value is after max_value, there is a not-between case,
                if (mindate.ms() > current_time.ms() && maxdate.ms() < current_time.ms()) {
                    return false
                }
                if (mindate.ms() < current_time.ms() && maxdate.ms() > current_time.ms()) {
                    return false
                }

            }

        } else if (min_value.isNotBlank() && mindate.ms() > current_time.ms()) {
            return false
        } else if (max_value.isNotBlank() && maxdate.ms() < current_time.ms()) {
            return false
        }
        return true
    }

    /**
     * Holds one Calendar per entry of the day wheel. Each pair's first value equals its wheel
     * position, from 0 to 1199.
     */
    var datelist: List<kotlin.Pair<Int, Calendar>> = listOf()

    internal fun setDateTimePicker(current_time: DateData, view: View) {

        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_hour).apply {

            data = hours.map {
                if (is24H) {
                    // With is24H false (the default), labels run "12 am" for hour 0 and "01 pm"
                    // for hour 13.
                    String.format("%02d", it)
                } else {
                    val ap = if (it < 12) "am" else "pm"
                    String.format("%02d %s", if (it % 12 == 0) 12 else it % 12, ap)
                }
            }
        }
        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_minute).apply {

            data = minutes.map {
                String.format("%02d", it)
            }
        }

        // indexOf gives -1 when the minute is not an interval value, so callers should pass a
        // rounded time.
        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_minute).selectedItemPosition = minutes.indexOf(current_time.minute)
        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_hour).selectedItemPosition = hours.indexOf(current_time.hour)

        // Short weekday, two-digit day, short month and two-digit year, in the default locale.
        val simpleDateFormat = SimpleDateFormat("E dd MMM yy", Locale.getDefault())
        var i = 0
        // Offsets -600..599 give 1200 consecutive days. The counter makes each index equal to
        // offset + 600, so position 600 is current_time's day.
        datelist = (-600..599).map {
            // Each day gets a fresh copy of the calendar, so the add calls do not accumulate on a
            // shared instance.
            val cal = Calendar.getInstance().apply { time = current_time.getCalendar().time }
            cal.add(Calendar.DAY_OF_MONTH, it)
            val num = i++
            Pair(num, cal)
        }

        val wheelPicker = view.findViewById<WheelPicker>(R.id.main_wheel_datetime_day)

        wheelPicker.setOnItemSelectedListener(InputDatetimeWidgetSetDateTimePickerClosure4)

        wheelPicker.apply {

            data = datelist.map {
                simpleDateFormat.format(it.second.time)
            }
        }

        // Select the current day, which is in the middle of the list
        view.findViewById<WheelPicker>(R.id.main_wheel_datetime_day).selectedItemPosition = 600
    }

    internal fun setTimePicker(current_time: DateData, view: View) {

        view.findViewById<WheelPicker>(R.id.main_wheel_time_minute).apply {

            data = minutes.map {
                String.format("%02d", it)
            }
        }

        view.findViewById<WheelPicker>(R.id.main_wheel_time_hour).apply {

            data = hours.map {
                if (is24H) {
                    String.format("%02d", it)
                } else {
                    val ap = if (it < 12) "am" else "pm"
                    String.format("%02d %s", if (it % 12 == 0) 12 else it % 12, ap)
                }
            }
        }

        view.findViewById<WheelPicker>(R.id.main_wheel_time_minute).selectedItemPosition = minutes.indexOf(current_time.minute)
        view.findViewById<WheelPicker>(R.id.main_wheel_time_hour).selectedItemPosition = hours.indexOf(current_time.hour)
    }

    internal fun setDatePicker(current_time: DateData, view: View) {

        // Setup the Wheels
        view.findViewById<WheelPicker>(R.id.main_wheel_date_day).apply {

            // Always offers 1 to 31, whatever the month.
            data = days.map {
                String.format("%02d", it)
            }
        }
        // Add months to wheel
        view.findViewById<WheelPicker>(R.id.main_wheel_date_month).apply {

            data = months.map {
                // Gives full month names in the default locale; a new instance is created for each
                // month.
                val dfs = DateFormatSymbols()
                dfs.months[it]
            }
        }
        view.findViewById<WheelPicker>(R.id.main_wheel_date_year).apply {

            // Years 1900..2099 are shown as raw numbers, and a year outside that range gives index
            // -1.
            data = years
        }

        // Set the current to day, month, year
        view.findViewById<WheelPicker>(R.id.main_wheel_date_day).selectedItemPosition = days.indexOf(current_time.day)
        // Month values here are the zero-based indices matching the months list.
        view.findViewById<WheelPicker>(R.id.main_wheel_date_month).selectedItemPosition = months.indexOf(current_time.month)
        view.findViewById<WheelPicker>(R.id.main_wheel_date_year).selectedItemPosition = years.indexOf(current_time.year)
    }


    /**
     * Records the latest scroll state the wheel reports. The state is 0 until the first
     * scroll-state callback arrives.
     */
    class WheelWrapper(wheel: WheelPicker) {
        private var currentState = 0

        init {
            wheel.setOnWheelChangeListener(object :  WheelPicker.OnWheelChangeListener {
                override fun onWheelSelected(position: Int) {
                }

                override fun onWheelScrollStateChanged(state: Int) {
                    currentState = state
                }

                override fun onWheelScrolled(offset: Int) { }

            })
        }

        val state: Int
            get() {
                AlmaLog.d("currstate: $currentState")
                return currentState
            }
    }

    override val submitName: String get() { return submit_name }

    /**
     * Holds a single entry: the current machine-format value under submit_name.
     */
    override fun formData(): FormData {
        val formData = FormData()
        formData[this@InputDatetimeWidget.submit_name] = this@InputDatetimeWidget.value
        return formData
    }

    override fun separator_default(): Boolean {
        return true
    }


    /**
     * The layout must contain the title, value, edit_icon, top_bar, spinner and wheel ids used
     * above.
     */
    override fun viewResourceIdentifier() = R.layout.input_datetime_widget

}

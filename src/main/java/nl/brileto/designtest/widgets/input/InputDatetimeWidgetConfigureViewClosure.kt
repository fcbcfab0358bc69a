/*
 * Shows a modal wheel-picker dialog when the widget's row is clicked, for picking a date, a time
 * or both, depending on widget.type. On OK, the wheel positions are mapped through the widget's
 * days, months, years, hours, minutes and datelist lists into a copy of currentTime. The copy is
 * written back only if widget.checkRange accepts it; otherwise a toast shows the allowed bounds
 * and the dialog stays open. Cancel writes currentTime back instead.
 */
package nl.brileto.designtest.widgets.input

import android.app.AlertDialog
import android.text.format.DateFormat
import android.view.View
import android.widget.Toast

import com.aigestudio.wheelpicker.WheelPicker

import java.util.Calendar

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.utilities.DateData

/**
 * currentTime is the base for every edit and the value restored on cancel; view is the widget row
 * that displays the value.
 */
internal class InputDatetimeWidgetConfigureViewClosure(val widget: InputDatetimeWidget, val view: View,
                                     val currentTime: DateData)
    : View.OnClickListener {

    override fun onClick(v: View) {
        // Without an attached activity no dialog can be built, so the click is ignored.
        val activity = widget.activity ?: return
        // Read on each click, so a change to the system 12/24-hour setting is picked up before the
        // wheels are filled.
        widget.is24H = DateFormat.is24HourFormat(activity)

        val builder = AlertDialog.Builder(widget.activity)
        // This local view is the dialog content and shadows the view property, which is the widget
        // row; below, this.view names the row.
        val view = activity.inflate(R.layout.spinner)

        // Make sure chosen values are set
        val data = DateData.parse(widget.type, widget.value)
        widget.setDatePicker(data, view)
        widget.setTimePicker(data, view)
        widget.setDateTimePicker(data, view)

        // Set visibility of wheels and texts
        widget.toggleVisibility(view)

        // Both the row and the dialog content are passed, so the initial value is shown in each.
        widget.updateViewValue(data, this.view, view)
        builder.setView(view)

        val allWheels = listOf<WheelPicker>(
            view.findViewById(R.id.main_wheel_datetime_day),
            view.findViewById(R.id.main_wheel_datetime_hour),
            view.findViewById(R.id.main_wheel_datetime_minute),
            view.findViewById(R.id.main_wheel_date_day),
            view.findViewById(R.id.main_wheel_date_month),
            view.findViewById(R.id.main_wheel_date_year),
            view.findViewById(R.id.main_wheel_time_hour),
            view.findViewById(R.id.main_wheel_time_minute)
        ).map { InputDatetimeWidget.WheelWrapper(it) }

        builder.setNegativeButton(R.string.app_cancel, null)
        builder.setPositiveButton(R.string.app_ok, null)

        val dialog = builder.show()

        // The handler is attached through getButton after show, so this click does not dismiss the
        // dialog on its own, and it stays open when the range check fails.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val newData = when {
                widget.type == "datetime" -> {
                    val dayIndex = view.findViewById<WheelPicker>(R.id.main_wheel_datetime_day).closestCurrentPosition
                    val hourIndex = view.findViewById<WheelPicker>(R.id.main_wheel_datetime_hour).closestCurrentPosition
                    val minuteIndex = view.findViewById<WheelPicker>(R.id.main_wheel_datetime_minute).closestCurrentPosition
                    // The day wheel position is used as a key into datelist; a position with no
                    // entry leaves currentTime unchanged.
                    val dateCalendar = widget.datelist.toMap().get(dayIndex)
                    if (dateCalendar != null) {
                        currentTime.copy(
                            day = dateCalendar.get(Calendar.DATE),
                            month = dateCalendar.get(Calendar.MONTH),
                            year = dateCalendar.get(Calendar.YEAR),
                            hour = widget.hours[hourIndex],
                            minute = widget.minutes[minuteIndex]
                        )
                    } else {
                        currentTime
                    }
                }
                widget.type == "date" -> {
                    val dayIndex = view.findViewById<WheelPicker>(R.id.main_wheel_date_day).closestCurrentPosition
                    val monthIndex = view.findViewById<WheelPicker>(R.id.main_wheel_date_month).closestCurrentPosition
                    val yearIndex = view.findViewById<WheelPicker>(R.id.main_wheel_date_year).closestCurrentPosition
                    currentTime.copy(
                        day = widget.days[dayIndex],
                        month = widget.months[monthIndex],
                        year = widget.years[yearIndex]
                    )
                }
                widget.type == "time" -> {
                    val hourIndex = view.findViewById<WheelPicker>(R.id.main_wheel_time_hour).closestCurrentPosition
                    val minuteIndex = view.findViewById<WheelPicker>(R.id.main_wheel_time_minute).closestCurrentPosition
                    currentTime.copy(
                        hour = widget.hours[hourIndex],
                        minute = widget.minutes[minuteIndex]
                    )
                }
                else -> currentTime
            }

            // On success, the view value and the date wheels are refreshed from newData, then the
            // dialog is closed by hand.
            if (widget.checkRange(newData)) {
                widget.updateViewValue(newData, null, view)
                widget.setDatePicker(newData, view)
                dialog.dismiss()
            } else {
                // Value out of allowed range
                val lowerBound = DateData.parse(widget.type, widget.min_value)
                val upperBound = DateData.parse(widget.type, widget.max_value)
                // Each set bound is shown and a missing one is shown as a dash; with only a
                // minimum, the text is the between label, the formatted minimum, then ", -". With
                // no bounds, the toast is empty.
                val beetween = if (!widget.min_value.isBlank() && !widget.max_value.isBlank()) {
                    activity.getString(R.string.app_time_between) + " " + lowerBound.formatHuman(widget.type) + ", " + upperBound.formatHuman(widget.type)
                } else if (!widget.min_value.isBlank()) {
                    activity.getString(R.string.app_time_between) + " " + lowerBound.formatHuman(widget.type) + ", -"
                } else if (!widget.max_value.isBlank()) {
                    activity.getString(R.string.app_time_between) + " -, " + upperBound.formatHuman(widget.type)
                } else {
                    ""
                }
                Toast.makeText(widget.activity, beetween, Toast.LENGTH_LONG).show()
            }
        }

        // This discards the wheel positions and writes back currentTime, the value given to this
        // closure when it was built.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener {
            // Set value to current
            widget.updateViewValue(currentTime, null, null)
            dialog.dismiss()
        }
    }
}

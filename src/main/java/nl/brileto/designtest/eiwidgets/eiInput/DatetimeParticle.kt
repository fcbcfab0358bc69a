/*
 * Renders a date, time or date-time form input as a text field that opens a picker when tapped.
 * currentValue holds the value in computer format, seeded from data.value. drawValue shows it in
 * human form, and onClick chooses a picker by data.type. The picker's callback clamps the chosen
 * value to the min and max bounds, stores it, asks the parent to redraw and fires the onchange
 * link. formData submits currentValue unchanged under submit_name, and isValid runs the string
 * validators on it.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.app.Dialog
import android.view.View

import com.google.android.material.textfield.TextInputLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputDatetimeParticle
import nl.brileto.designtest.elements.AlmaEditText
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setOnAfterTextChanged
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.DateData
import nl.brileto.designtest.utilities.pickers.AbstractDateTimePicker
import nl.brileto.designtest.utilities.pickers.DatePicker
import nl.brileto.designtest.utilities.pickers.DateTimePicker
import nl.brileto.designtest.utilities.pickers.TimePicker

class DatetimeParticle(parent: EiInputWidget, data: DataStructureEiInputDatetimeParticle) : BaseParticle<DataStructureEiInputDatetimeParticle>(parent, data) {

    var dialog: Dialog? = null

    /**
     * Kept in the format that formatComputer gives for data.type, and parsed back with
     * DateData.parse before it is shown or handed to a picker.
     */
    var currentValue: String = data.value

    override fun formData(formData: FormData): FormData {
        formData.put(data.submit_name, currentValue)
        return formData
    }

    override fun isValid(): Boolean {
        return data.validators.isValidString(currentValue) == null
    }

    override fun drawValue(view: View) {
        hideTitle(view)
        removeMarginValueHolder(view)

        val inflatedView = view.context.inflate(R.layout.ei_enhanced_text_particle)
        inflatedView.findViewById<TextInputLayout>(R.id.hint_holder).hint = data.title

        // The field shows the human form, while currentValue keeps the computer form.
        inflatedView.findViewById<AlmaEditText>(R.id.text_field).setText(DateData.parse(data.type, currentValue).formatHuman(data.type))
        // The field cannot take focus, so typing is not the way in; a tap on it opens the picker
        // through the listener below.
        inflatedView.findViewById<AlmaEditText>(R.id.text_field).isFocusable = false
        inflatedView.findViewById<AlmaEditText>(R.id.text_field).setTextColor(getInputTextColor().toInt())

        inflatedView.findViewById<AlmaEditText>(R.id.text_field).isClickable = false
        inflatedView.findViewById<AlmaEditText>(R.id.text_field).setOnClickListener {
            onClick(inflatedView)
        }
        data.validators.attachTo(
            inflatedView.findViewById<AlmaEditText>(R.id.text_field),
            inflatedView.findViewById<TextInputLayout>(R.id.hint_holder),
            parent
        )

        // Attached after setText, so filling in the starting human-readable text does not
        // overwrite currentValue.
        inflatedView.findViewById<AlmaEditText>(R.id.text_field).setOnAfterTextChanged {
            currentValue = inflatedView.findViewById<AlmaEditText>(R.id.text_field).text.toString()
        }
        replaceValueViews(view, inflatedView)
    }


    /**
     * Clamps a picked value into the bounds parsed from minValue and maxValue, and skips a bound
     * that parses to null. Example: with a minimum of 10:00, a pick of 09:30 returns 10:00, while
     * a pick inside the range comes back unchanged. The minimum is checked first.
     */
    fun fitNewTimeBetweenConstraints(newDate: DateData): DateData {
        var r = newDate

        val minDate = DateData.parseNullable(data.type, data.minValue)
        val maxDate = DateData.parseNullable(data.type, data.maxValue)
        if (minDate != null && newDate.isBefore(minDate, data.type)) r = minDate
        else if (maxDate != null && maxDate.isBefore(newDate, data.type)) r = maxDate
        return r
    }

    override fun onClick(view: View) {

        // Only datetime and time get their own pickers. Every other type falls back to the date
        // picker, which parses currentValue as a date.
        val picker = when (data.type) {
            "datetime" -> DateTimePicker(view.context, DateData.parse("datetime", currentValue), object: AbstractDateTimePicker.DateTimePickerSetNewValue {
                override fun setNewValue(newDate: DateData) {
                    // Clamps and stores before the redraw, so the redrawn field and the onchange
                    // link both see the updated value.
                    currentValue = fitNewTimeBetweenConstraints(newDate).formatComputer(data.type)
                    parent.request_redraw()
                    parent.openLink(data.onchange)
                }
            })
            "time" -> TimePicker(view.context, DateData.parse("time", currentValue), object: AbstractDateTimePicker.DateTimePickerSetNewValue {
                override fun setNewValue(newDate: DateData) {
                    currentValue = fitNewTimeBetweenConstraints(newDate).formatComputer(data.type)
                    parent.request_redraw()
                    parent.openLink(data.onchange)
                }
            })
            else -> DatePicker(view.context, DateData.parse("date", currentValue), object: AbstractDateTimePicker.DateTimePickerSetNewValue {
                override fun setNewValue(newDate: DateData) {
                    currentValue = fitNewTimeBetweenConstraints(newDate).formatComputer(data.type)
                    parent.request_redraw()
                    parent.openLink(data.onchange)
                }
            })
        }
        picker.title = data.title
        // The picker receives the bounds too, yet setNewValue still clamps whatever value it gets
        // back.
        picker.lowestValue = DateData.parseNullable(data.type, data.minValue)
        picker.highestValue = DateData.parseNullable(data.type, data.maxValue)
        picker.minuteInterval = data.timeInterval
        picker.show()
    }
}

/*
 * Single shared wheel picker listener object whose item selection callback does nothing.
 */
package nl.brileto.designtest.widgets.input

import com.aigestudio.wheelpicker.WheelPicker

internal object InputDatetimeWidgetSetDateTimePickerClosure4 : WheelPicker.OnItemSelectedListener {
    /**
     * Any selection, including null data, returns immediately.
     */
    override fun onItemSelected(picker: WheelPicker, data: Any?, position: Int) {
    }
}

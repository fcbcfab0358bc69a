/*
 * Runs a list of validators over a value and wires the result to an EditText and its
 * TextInputLayout. attachTo shows error state as the user types. attachToAlternative only recolors
 * the hint: red when focus leaves with invalid text, normal again on any edit. Both broadcast a
 * VALIDATORUPDATE message to the widget when attached and after each text change.
 */
package nl.brileto.designtest.support.validators

import android.view.View
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import nl.brileto.designtest.extensions.setHintColor
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

class ValidatorManager constructor(val validators: List<AbstractValidator>) {

    /**
     * true becomes "true" and false becomes "", so a NotNullValidator in the list rejects false.
     */
    fun isValidBoolean(value: Boolean): AbstractValidator.AbstractError? {
        val v = if (value) "true" else ""
        return isValidString(v)
    }

    fun broadCastUpdate(widget: Widget) {
        widget.broadcast(WidgetMessage(WidgetMessage.Type.VALIDATORUPDATE, ""))
    }

    /**
     * Every validator runs, and the first error in list order is returned; the result is null when
     * all pass or the list is empty.
     */
    fun isValidString(string: String): AbstractValidator.AbstractError? {
        val list = ArrayList<AbstractValidator.AbstractError>()
        for (validator in validators) {
            val result = validator.validate(string)
            if (result != null) {
                list.add(result)
            }
        }
        return list.firstOrNull()
    }


    fun attachToAlternative(editText: EditText, hintHolder: TextInputLayout, textColor: AppColor, state: Boolean, widget: Widget) {
        // state decides the hint color before any input arrives.
        if (state) {
            hintHolder.setHintColor(textColor)
        } else {
            hintHolder.setHintColor(AppColor.red())
        }
        broadCastUpdate(widget = widget)
        editText.setOnFocusChangeListener { _, hasFocus ->
            //on lost focus
            if (!hasFocus) {
                // Trimmed before checking, so "  " is tested as "" and fails a NotNullValidator.
                val trimmed = editText.text.trim().toString()
                when (isValidString(trimmed)) {
                    is AbstractValidator.SimpleError -> {
                        hintHolder.setHintColor(AppColor.red())
                    }
                    else -> {
                        hintHolder.setHintColor(textColor)
                    }
                }
            }
        }
        // Any edit resets the hint to the normal color, so a failure shows again only on the next
        // focus loss.
        editText.addTextChangedListener(object : TextValidator(editText) {
            override fun validate(textView: EditText, text: String) {
                hintHolder.setHintColor(textColor)
                broadCastUpdate(widget = widget)
            }
        })
    }


    fun attachTo(editText: EditText, hintHolder: TextInputLayout, widget: Widget) {
        if (isValidString(editText.text.toString()) == null) {
            editText.error = null
        } else {
            // A non-null error of one space puts the layout in its error state; the child at index
            // 1 is hidden only when there are exactly two children.
            hintHolder.error = " "
            if (hintHolder.childCount == 2) {
                val errorView = hintHolder.getChildAt(1)
                errorView.visibility = View.GONE
            }
        }

        broadCastUpdate(widget)
        editText.addTextChangedListener(object : TextValidator(editText) {
            override fun validate(textView: EditText, text: String) {
                // The text is checked untrimmed here, unlike the focus path in
                // attachToAlternative.
                when (isValidString(text)) {
                    is AbstractValidator.SimpleError -> {
                        hintHolder.error = " "
                        if (hintHolder.childCount == 2) {
                            val errorView = hintHolder.getChildAt(1)
                            errorView.visibility = View.GONE
                        }
                    }
                    else -> {
                        hintHolder.error = null
                    }
                }
                broadCastUpdate(widget)
            }
        })
    }

}

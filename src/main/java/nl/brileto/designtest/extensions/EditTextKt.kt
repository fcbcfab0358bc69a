/*
 * Sets up EditText and TextInputLayout behaviour: a trailing clear icon that empties the field,
 * input flags chosen from a keyboard name, and one hint color. Each function writes straight to
 * the view, replacing earlier listeners and drawables.
 */
package nl.brileto.designtest.extensions

import android.content.res.ColorStateList
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout

import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor

fun EditText.makeClearable() {
    val drawableClear = IconFactory.getDrawable(this.context, "md_clear", 20, AppColor.lightgrey())!!
    // Bounds must be set here because setCompoundDrawables uses each drawable's bounds as given.
    drawableClear.setBounds(0, 0, drawableClear.intrinsicWidth, drawableClear.intrinsicHeight)
    setCompoundDrawables(null, null, drawableClear, null)
    setOnTouchListener(
        object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Only a finger lift within the icon's width from the right edge clears and
                // consumes, e.g. width 600 with a 60-wide icon needs x of 540 or more; other
                // touches return false.
                if (event.action == MotionEvent.ACTION_UP &&
                    event.x >= width - compoundDrawables[2].bounds.width()
                ) {
                    setText("")
                    return true
                }
                return false
            }
        }
    )
}

fun EditText.setKeyboardType(keyboard_type: String = "text", multiline: Boolean = false, capitalize: Boolean = false) {
    // "numeric" and "decimal" give the same flags; any unknown name falls back to text with
    // sentence capitalisation.
    var inputType = when (keyboard_type) {
        "numeric" -> (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        "decimal" -> (InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL)
        "phone" -> InputType.TYPE_CLASS_PHONE
        "email" ->
            (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        "datetime" -> {
            InputType.TYPE_CLASS_DATETIME
        }
        "password" ->
            (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        else ->
            (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
    }

    if (multiline) {
        minLines = 2
        inputType = inputType or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        // IME_NULL lets Enter insert a newline, while single-line fields get a Done action.
        imeOptions = EditorInfo.IME_NULL
    } else {
        minLines = 1
        setSingleLine(true)
        imeOptions = EditorInfo.IME_ACTION_DONE
    }
    this.inputType = if (capitalize) inputType or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES else inputType

    if (listOf("numeric", "decimal").contains(keyboard_type)) {
        // Set after inputType because assigning inputType replaces the key listener; limits entry
        // to digits, minus, dot and comma.
        keyListener = DigitsKeyListener.getInstance("0123456789-.,")
    }
}

fun TextInputLayout.setHintColor(color: AppColor) {
    val states = arrayOf(intArrayOf(0))
    val colors = intArrayOf(color.toInt())

    val colorStateList = ColorStateList(states, colors)

    setDefaultHintTextColor(colorStateList)
}

/*
 * Applies a ButtonObject to a Button: its text, left and right icons drawn at size 20 in the text
 * colour, and a background tinted by multiplying it with the background colour. It also sets the
 * text colour and, only when one is given, the font size.
 */
package nl.brileto.designtest.extensions

import android.content.Context
import android.graphics.PorterDuff
import android.widget.Button
import nl.brileto.designtest.support.icons.IconFactory
import org.jetbrains.anko.textColor

fun Button.setButtonObject(btn: ButtonObject, context: Context) {
    text = btn.text
    val iconLeft = if (btn.leftIcon != null) IconFactory.getDrawable(context, btn.leftIcon, 20, btn.textColor) else null
    val iconRight = if (btn.rightIcon != null) IconFactory.getDrawable(context, btn.rightIcon, 20, btn.textColor) else null
    this.setCompoundDrawables(iconLeft, null, iconRight, null)
    background.setColorFilter(btn.backgroundColor.toInt(), PorterDuff.Mode.MULTIPLY)
    textColor = btn.textColor.toInt()
    btn.fontSize?.let {
        textSize = it
    }
}

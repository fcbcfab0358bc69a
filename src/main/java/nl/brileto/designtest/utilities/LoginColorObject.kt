/*
 * Reads style strings from resources once, when the object is built, and turns them into color
 * ints and a status bar flag.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.graphics.Color
import nl.brileto.designtest.R

class LoginColorObject(context: Context) {
    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, so one bad
     * resource makes construction fail. Values are read once and do not follow later resource
     * changes.
     */
    val buttonTextColor = Color.parseColor(context.getString(R.string.style_button_text_color))
    val buttonBackgroundColor = Color.parseColor(context.getString(R.string.style_button_background_color))
    val buttonAlternativeTextColor = Color.parseColor(context.getString(R.string.style_button_alternative_text_color))
    val footerTextColor = Color.parseColor(context.getString(R.string.style_footer_text_color))
    val headerTextColor = Color.parseColor(context.getString(R.string.style_header_text_color))
    val placeholderTextColor = Color.parseColor(context.getString(R.string.style_placeholder_text_color))
    val inputTextColor = Color.parseColor(context.getString(R.string.style_input_text_color))
    val forgotPasswordTextTolor = Color.parseColor(context.getString(R.string.style_forgot_password_text_color))
    /**
     * True only when the resource is exactly "on"; any other value, "true" included, gives false.
     */
    val hasWhiteStatusbar = context.getString(R.string.style_has_white_statusbar) == "on"

    /**
     * The base palette colors are parsed the same way and carry the same failure on a bad string.
     */
    val base = Color.parseColor(context.getString(R.string.style_base))
    val contrast = Color.parseColor(context.getString(R.string.style_contrast))
    val textColor = Color.parseColor(context.getString(R.string.style_text_color))
    val highlight = Color.parseColor(context.getString(R.string.style_highlight))
}

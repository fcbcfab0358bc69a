/*
 * Wraps Android's Typeface style constants in an enum, so each text style carries the int that
 * value passes to Typeface calls.
 */
package nl.brileto.designtest.extensions

// TODO Verbeter naamgeving
enum class TypeHighlight(val value: Int) {

    BOLD(android.graphics.Typeface.BOLD),
    BOLD_ITALIC(android.graphics.Typeface.BOLD_ITALIC),
    ITALIC(android.graphics.Typeface.ITALIC),
    NONE(android.graphics.Typeface.NORMAL);
}

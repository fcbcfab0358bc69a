/*
 * Lenient conversions from strings to numbers and booleans that return a caller-supplied default
 * instead of throwing.
 */
package nl.brileto.designtest.extensions

import java.text.NumberFormat
import java.text.ParseException

fun String.saveTransformToInt(defaultValue: Int): Int {
    var result = defaultValue
    try {
        // The formatter follows the device's default locale.
        val formatter = NumberFormat.getInstance()
        // Parsing stops at the decimal separator, so "1.5" gives 1 in an English locale.
        formatter.isParseIntegerOnly = true
        formatter.isGroupingUsed = false

        // parse reads only a leading number, so "12abc" gives 12, while input with no leading
        // digits throws and keeps the default.
        result = formatter.parse(this).toInt()
    } catch (e: ParseException) {
    }

    return result

}

fun String.saveTransformToDouble(defaultValue: Double): Double {
    // floats may be given as 0,5 etc, not 0.5
    return this.replace(",", ".").toDoubleOrNull() ?: defaultValue
}

/**
 * Matching is exact and case-sensitive, so "TRUE" and null both give false.
 */
fun String?.isTruthy(): Boolean {
    return when(this) {
        "1", "true", "yes", "True" -> true
        else -> false
    }
}

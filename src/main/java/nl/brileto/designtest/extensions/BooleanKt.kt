/*
 * Gives the literal text "true" or "false" for a Boolean.
 */
package nl.brileto.designtest.extensions

fun Boolean.toTrueOrFalseString(): String = if (this) "true" else "false"

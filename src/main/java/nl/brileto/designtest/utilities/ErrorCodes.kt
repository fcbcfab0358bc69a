/*
 * Wraps an error number; its text form is always empty, whatever the number.
 */
package nl.brileto.designtest.utilities

class ErrorCodes(val number: Int) {

    override fun toString(): String {
        return ""
    }
}

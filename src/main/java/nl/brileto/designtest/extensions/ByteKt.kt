/*
 * Turns a byte array into lowercase hex, two digits per byte, so -1 becomes ff.
 */
package nl.brileto.designtest.extensions

import java.util.Formatter

fun ByteArray.byteToHex(): String {
    val formatter = Formatter()

    for (b in this) {
        formatter.format("%02x", b)
    }

    return formatter.toString().also { formatter.close() }
}

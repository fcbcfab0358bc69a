/*
 * Groups three connection flags into one value with generated equals and copy.
 */
package nl.brileto.designtest.extensions

data class InternetStatus(val isConnected: Boolean, val isWifi: Boolean, val isMobileNetwork: Boolean)

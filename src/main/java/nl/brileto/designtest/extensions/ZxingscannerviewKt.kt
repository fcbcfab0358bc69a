/*
 * Adds one extension function that applies a fixed preset of flash, laser, autofocus and border
 * colour to a ZXingScannerView in a single call.
 */
package nl.brileto.designtest.extensions

import android.graphics.Color

import me.dm7.barcodescanner.zxing.ZXingScannerView

fun ZXingScannerView.setCustomSettings() {

    this.setFlash(false)
    this.setLaserEnabled(false)
    this.setAutoFocus(true)
    this.setBorderColor(Color.WHITE)
}

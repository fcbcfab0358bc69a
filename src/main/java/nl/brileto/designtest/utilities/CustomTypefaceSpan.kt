/*
 * Applies a given Typeface to spanned text for both drawing and measuring, and simulates any bold
 * or italic the replaced typeface had that the new one lacks.
 */
package nl.brileto.designtest.utilities

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.TypefaceSpan

class CustomTypefaceSpan(
    family: String,
    private val newType: Typeface
) :
    TypefaceSpan(family) {
    override fun updateDrawState(ds: TextPaint) {
        applyCustomTypeFace(ds, newType)
    }

    override fun updateMeasureState(paint: TextPaint) {
        applyCustomTypeFace(paint, newType)
    }

    private fun applyCustomTypeFace(paint: Paint, tf: Typeface) {
        val oldTf = paint.typeface
        val oldStyle = oldTf?.style ?: 0
        // Styles the previous typeface had but the new one lacks are faked on the paint
        val fake = oldStyle and tf.style.inv()
        // A null old typeface counts as style 0, so nothing is faked. For example, old BOLD_ITALIC
        // (3) and new ITALIC (2) give fake = 3 and ~2 = 1, so only bold is faked.
        if (fake and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (fake and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = tf
    }
}

/*
 * Drawable that paints one string in bold black with a black shadow glow, using a single Paint set
 * up once in init and shared by draw, alpha and color filter.
 */
package nl.brileto.designtest.extensions

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

// Text as drawable
class TextDrawable(private val text: String, val size: Float):Drawable() {

    private val paint: Paint

    init {
        this.paint = Paint()
        paint.color = Color.BLACK
        paint.textSize = size
        paint.isAntiAlias = true
        paint.isFakeBoldText = true
        paint.setShadowLayer(6f, 0f, 0f, Color.BLACK)
        paint.style = Paint.Style.FILL
        paint.textAlign = Paint.Align.LEFT
    }

    override fun draw(canvas: Canvas) {
        // The baseline is top minus ascent, and ascent is negative, so the text's top sits on the
        // bounds top: top 10 with ascent -12 gives baseline 22.
        canvas.drawText(text, bounds.left.toFloat(), bounds.top - paint.ascent(), paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter) {
        paint.colorFilter = cf
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}

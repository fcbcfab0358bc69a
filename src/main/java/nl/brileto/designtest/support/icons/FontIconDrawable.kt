package nl.brileto.designtest.support.icons

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.util.TypedValue

class FontIconDrawable(val context: Context, val iconChar: String, font_file: String) : Drawable() {
    var size: Int = -1
    val paint: TextPaint = TextPaint()

    val typeface: Typeface = Typeface.createFromAsset(context.resources.assets, font_file)
    var fontSize: Float? = null
    private var alpha: Int = 255

    init {
        paint.setStyle(Paint.Style.STROKE)
        paint.setTextAlign(Paint.Align.CENTER)
        paint.setUnderlineText(false)
        paint.setColor(Color.BLACK)
        paint.setAntiAlias(true)
        paint.setTypeface(typeface)
    }

    /**
     * Sets the size of the icon (sets both width and height)
     *
     * @param dimenRes Dimension resource containing the size in pixels
     * @return this
     */
    fun setSizeRes(dimenRes: Int): FontIconDrawable {
        return setSizePx(context.resources.getDimensionPixelSize(dimenRes))
    }

    /**
     * Sets the size of the icon (sets both width and height)
     *
     * @param size The size in dp
     * @return this
     */
    fun setSizeDp(size: Float): FontIconDrawable {
        return setSizePx(convertDpToPx(context, size))
    }

    fun setSizeDp(size: Int) = setSizeDp(size.toFloat())

    /**
     * Sets the size of the icon (sets both width and height)
     *
     * @param size The size in pixels
     * @return this
     */
    fun setSizePx(size: Int): FontIconDrawable {
        this.size = size

        // Constrain the bounds
        setBounds(0, 0, size, size)

        // In case this is called after draw() has been called
        invalidateSelf()
        return this
    }

    /**
     * Set the color for the icon
     *
     * @param color The color to set
     * @return this
     */
    fun setColor(color: Int): FontIconDrawable {
        paint.setColor(color)
        invalidateSelf()
        return this
    }

    fun convertDpToPx(context: Context, dp: Float): Int {
        val resources = context.resources
        val metrics = resources.displayMetrics
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
        return px.toInt()
    }

    override fun getIntrinsicWidth(): Int {
        return size
    }

    override fun getIntrinsicHeight(): Int {
        return size
    }

    override fun draw(canvas: Canvas) {
        var fontSize = fontSize
        if (fontSize == null) {
            // Get the height from the bounds and set it as the textsize
            var targetTextSize: Float = bounds.height().toFloat()

            var textBounds = Rect()

            paint.setTextSize(targetTextSize)

            // Measure out the text with the new font size
            paint.getTextBounds(iconChar, 0, 1, textBounds)

            // If the string has some edge cases where it clips outside its bounds where the height is more than the views, make sure we ajust the fontsize
            var i = 10
            // while either side of the text does not fit inside the view
            while ((textBounds.width() > bounds.width() || textBounds.height() > bounds.height()) && i > 0) {
                // Set a new font size
                targetTextSize *= .9f
                paint.setTextSize(targetTextSize)

                // Measure out the text with the new font size
                paint.getTextBounds(iconChar, 0, 1, textBounds)
                i--
            }

            this.fontSize = targetTextSize

        } else {
            // We already measured the text earlier, just set this value
            paint.setTextSize(fontSize)
        }

        var textBounds = Rect()
        paint.getTextBounds(iconChar, 0, 1, textBounds)

        // Work out where we should draw the text
        var x: Float = textBounds.width() / 2f + ((bounds.width() - textBounds.width()) / 2f)
        var y: Float = textBounds.height().toFloat() + ((bounds.height() - (textBounds.height())) / 2f) - (textBounds.bottom)


        canvas.drawText(iconChar, x, y, paint)
    }

    override fun setAlpha(alpha: Int) {
        this.alpha = alpha
        paint.setAlpha(alpha)
    }

    override fun getAlpha(): Int {
        return alpha
    }

    override fun getOpacity(): Int {
        return alpha
    }

    /**
     * See {@link Paint.Style}
     * @param style The style {@link Paint.Style}
     */
    fun setStyle(style: Paint.Style) {
        this.paint.setStyle(style)
    }

    var style: Paint.Style
        get() = paint.style
        @JvmName("setStyleProperty") set(value) = setStyle(value)

    override fun setColorFilter(cf: ColorFilter?) {
        paint.setColorFilter(cf)
    }

    override fun clearColorFilter() {
        paint.setColorFilter(null)
    }

    override fun isStateful(): Boolean {
        return true
    }
}

package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * A FrameLayout that draws its children through a mask drawable:
 * only the parts of the children where the mask is opaque stay visible (PorterDuff DST_IN).
 */
class MaskableFrameLayout(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    private var mask: Drawable? = null
    private var maskBitmap: Bitmap? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    constructor(context: Context) : this(context, null)

    init {
        setWillNotDraw(false)
    }

    fun setMask(@DrawableRes drawableRes: Int) {
        setMask(ContextCompat.getDrawable(context, drawableRes))
    }

    fun setMask(drawable: Drawable?) {
        mask = drawable
        maskBitmap = null
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        maskBitmap = null
    }

    private fun getMaskBitmap(): Bitmap? {
        val drawable = mask ?: return null
        if (width <= 0 || height <= 0) return null
        var bitmap = maskBitmap
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(canvas)
            maskBitmap = bitmap
        }
        return bitmap
    }

    override fun dispatchDraw(canvas: Canvas) {
        val bitmap = getMaskBitmap()
        if (bitmap == null) {
            super.dispatchDraw(canvas)
            return
        }
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        canvas.restoreToCount(layer)
    }
}

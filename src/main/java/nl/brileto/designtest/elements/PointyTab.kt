package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.LinearLayout
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.utilities.AppColor

/**
 * A tab of a tab bar. It paints its own colour; an open (selected) tab gets a point below its middle.
 * Two middle tabs of a fixed bar can share one point: it then sits on the edge between them,
 * half drawn by each ([sharePoint] true = point on the right edge, false = on the left edge).
 */
class PointyTab(context: Context, attr: AttributeSet?) : LinearLayout(context, attr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val pointSize = context.convertDpToPixel(8f).toFloat()

    private var isOpen = false
    // null: point in the middle; true: on the right edge; false: on the left edge
    private var sharedPointOnRight: Boolean? = null

    init {
        setWillNotDraw(false)
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + pointSize.toInt())
    }

    fun setColor(color: AppColor) {
        paint.color = color.toInt()
        invalidate()
    }

    fun setOpen(open: Boolean) {
        isOpen = open
        sharedPointOnRight = null
        invalidate()
    }

    fun sharePoint(onRight: Boolean) {
        isOpen = true
        sharedPointOnRight = onRight
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val bottom = height - pointSize
        canvas.drawRect(0f, 0f, width.toFloat(), bottom, paint)

        if (isOpen) {
            val center = when (sharedPointOnRight) {
                true -> width.toFloat()
                false -> 0f
                null -> width / 2f
            }
            val path = Path()
            path.moveTo(center - pointSize, bottom)
            path.lineTo(center + pointSize, bottom)
            path.lineTo(center, height.toFloat())
            path.close()
            canvas.drawPath(path, paint)
        }
        super.onDraw(canvas)
    }
}

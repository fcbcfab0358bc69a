// Stands in for cdflynn CheckView (cdflynn.android.library.checkview.CheckView, the package the code imports): a view that
// draws a check mark in a circle, animating it in on check().
package cdflynn.android.library.checkview

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.util.AttributeSet
import android.view.View

class CheckView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var progress = 0f
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        color = Color.parseColor("#4CAF50")
    }

    fun check() = animateTo(1f)

    private fun animateTo(target: Float) {
        animator?.cancel()
        animator = ValueAnimator.ofFloat(progress, target).apply {
            duration = 400
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (progress <= 0f) return
        val size = minOf(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom).toFloat()
        if (size <= 0f) return
        val cx = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val cy = paddingTop + (height - paddingTop - paddingBottom) / 2f
        paint.strokeWidth = size / 14f
        val r = size / 2f - paint.strokeWidth
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90f, 360f * progress, false, paint)
        val check = Path().apply {
            moveTo(cx - r * 0.45f, cy)
            lineTo(cx - r * 0.1f, cy + r * 0.35f)
            lineTo(cx + r * 0.5f, cy - r * 0.3f)
        }
        val measure = PathMeasure(check, false)
        val partial = Path()
        measure.getSegment(0f, measure.length * progress, partial, true)
        canvas.drawPath(partial, paint)
    }
}

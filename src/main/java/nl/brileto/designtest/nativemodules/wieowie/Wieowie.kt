package nl.brileto.designtest.nativemodules.wieowie

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.os.Bundle
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import kotlin.math.max
import kotlin.math.min

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.utilities.AppColor

/**
 * "Wie o wie" (intern-native:wieowie): everyone puts a finger on the screen, and after a moment of stillness one of
 * them is picked at random
 */
class Wieowie : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wieowie)
    }
}

/** Draws a circle under every finger and picks one when no finger was added or lifted for a while */
class WieowieView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val points = LinkedHashMap<Int, TouchPoint>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val palette = listOf("#F44336", "#2196F3", "#4CAF50", "#FFC107", "#9C27B0", "#FF5722", "#00BCD4", "#8BC34A")
    private val radius = context.convertDpToPixel(40f).toDouble()
    private var lastChange = 0L
    private var chosen = false

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> if (!chosen) {
                val index = event.actionIndex
                val color = AppColor(palette[points.size % palette.size])
                points[event.getPointerId(index)] = TouchPoint(color.toInt(), color.makeLighter(0.3f).toInt(),
                        PointF(event.getX(index), event.getY(index)), STATE_APPEARING, radius, 0.0)
                lastChange = SystemClock.uptimeMillis()
            }
            MotionEvent.ACTION_MOVE -> for (i in 0 until event.pointerCount) {
                points[event.getPointerId(i)]?.point?.set(event.getX(i), event.getY(i))
            }
            MotionEvent.ACTION_POINTER_UP -> if (!chosen) {
                points.remove(event.getPointerId(event.actionIndex))
                lastChange = SystemClock.uptimeMillis()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                points.clear()
                chosen = false
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.BLACK)
        for (touch in points.values) {
            when (touch.state) {
                STATE_APPEARING -> {
                    touch.appearProgress = min(1.0, touch.appearProgress + 0.08)
                    if (touch.appearProgress >= 1.0) touch.state = STATE_TOUCHING
                }
                STATE_LOST -> touch.appearProgress = max(0.0, touch.appearProgress - 0.08)
            }
            val size = (touch.radius * touch.appearProgress).toFloat()
            paint.style = Paint.Style.FILL
            paint.color = touch.color
            canvas.drawCircle(touch.point.x, touch.point.y, size, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = size / 6
            paint.color = touch.colorRing
            canvas.drawCircle(touch.point.x, touch.point.y, if (touch.state == STATE_CHOSEN) size * 1.6f else size * 1.25f, paint)
        }
        if (!chosen && points.size > 1 && SystemClock.uptimeMillis() - lastChange > CHOOSE_AFTER_MS) {
            chosen = true
            val winner = points.values.random()
            points.values.forEach { it.state = if (it === winner) STATE_CHOSEN else STATE_LOST }
        }
        if (points.isNotEmpty()) postInvalidateOnAnimation()
    }

    companion object {
        const val STATE_APPEARING = "appearing"
        const val STATE_TOUCHING = "touching"
        const val STATE_CHOSEN = "chosen"
        const val STATE_LOST = "lost"
        const val CHOOSE_AFTER_MS = 2500L
    }
}

package nl.brileto.designtest.elements

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import androidx.appcompat.widget.AppCompatImageView

/**
 * An image view that can be zoomed with a pinch or a double tap and panned with one finger.
 * The gesture flags are set by [ZoomageViewGestureListenerClosure]; a single tap hands the
 * current image matrix values and the event to the click callback.
 */
class ZoomageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    var doubleTapDetected = false
    var singleTapDetected = false

    private val minScale = 1f
    private val maxScale = 8f
    private val doubleTapScale = 3f

    private val baseMatrix = Matrix()
    private val currentMatrix = Matrix()
    private val values = FloatArray(9)

    private var onClickCallback: (FloatArray, MotionEvent) -> Unit = ZoomageViewOnClickCallbackClosure
    private var animator: ValueAnimator? = null
    private var lastX = 0f
    private var lastY = 0f
    private var lastPointerCount = 0

    private val gestureDetector = GestureDetector(context, ZoomageViewGestureListenerClosure(this))
    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleBy(detector.scaleFactor, detector.focusX, detector.focusY)
            return true
        }
    })

    init {
        scaleType = ScaleType.MATRIX
    }

    fun setOnClickCallback(callback: (FloatArray, MotionEvent) -> Unit) {
        onClickCallback = callback
    }

    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        scaleType = ScaleType.MATRIX
        initDefaultValues()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        initDefaultValues()
    }

    /**
     * Fits the image in the middle of the view and makes that the unzoomed state.
     */
    fun initDefaultValues() {
        val d = drawable ?: return
        if (width == 0 || height == 0 || d.intrinsicWidth <= 0 || d.intrinsicHeight <= 0) return
        baseMatrix.setRectToRect(
            RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        currentMatrix.set(baseMatrix)
        imageMatrix = currentMatrix
    }

    /**
     * Animates from the current image matrix to the given one in [duration] milliseconds.
     */
    fun animateScaleAndTranslationToMatrix(targetMatrix: Matrix, duration: Int) {
        val start = FloatArray(9)
        val end = FloatArray(9)
        currentMatrix.getValues(start)
        targetMatrix.getValues(end)
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            this.duration = duration.toLong()
            addUpdateListener {
                val f = it.animatedValue as Float
                val step = FloatArray(9) { i -> start[i] + (end[i] - start[i]) * f }
                currentMatrix.setValues(step)
                imageMatrix = currentMatrix
            }
            start()
        }
    }

    private fun currentScale(): Float {
        currentMatrix.getValues(values)
        return values[Matrix.MSCALE_X]
    }

    private fun baseScale(): Float {
        val base = FloatArray(9)
        baseMatrix.getValues(base)
        return base[Matrix.MSCALE_X]
    }

    private fun scaleBy(factor: Float, focusX: Float, focusY: Float) {
        val base = baseScale()
        val target = (currentScale() * factor).coerceIn(base * minScale, base * maxScale)
        val applied = target / currentScale()
        currentMatrix.postScale(applied, applied, focusX, focusY)
        keepInBounds()
        imageMatrix = currentMatrix
    }

    // Keeps the image on screen: centred when smaller than the view, edges at the view edges otherwise
    private fun keepInBounds() {
        val d = drawable ?: return
        val rect = RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        currentMatrix.mapRect(rect)
        val dx = when {
            rect.width() <= width -> width / 2f - rect.centerX()
            rect.left > 0 -> -rect.left
            rect.right < width -> width - rect.right
            else -> 0f
        }
        val dy = when {
            rect.height() <= height -> height / 2f - rect.centerY()
            rect.top > 0 -> -rect.top
            rect.bottom < height -> height - rect.bottom
            else -> 0f
        }
        currentMatrix.postTranslate(dx, dy)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (drawable == null) return super.onTouchEvent(event)
        animator?.cancel()

        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)

        // Average of the pointers, so lifting or adding a finger does not jump
        var x = 0f
        var y = 0f
        for (i in 0 until event.pointerCount) {
            x += event.getX(i)
            y += event.getY(i)
        }
        x /= event.pointerCount
        y /= event.pointerCount

        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (event.pointerCount == lastPointerCount && !scaleDetector.isInProgress) {
                    currentMatrix.postTranslate(x - lastX, y - lastY)
                    keepInBounds()
                    imageMatrix = currentMatrix
                }
            }
            MotionEvent.ACTION_UP -> {
                if (doubleTapDetected) {
                    doubleTapDetected = false
                    singleTapDetected = false
                    val target = Matrix(baseMatrix)
                    if (currentScale() <= baseScale() * 1.01f) {
                        target.postScale(doubleTapScale, doubleTapScale, event.x, event.y)
                    }
                    animateScaleAndTranslationToMatrix(target, 200)
                } else if (singleTapDetected) {
                    currentMatrix.getValues(values)
                    onClickCallback(values.copyOf(), event)
                    performClick()
                }
            }
        }

        lastX = x
        lastY = y
        lastPointerCount = if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) event.pointerCount - 1 else event.pointerCount
        if (event.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            // Recompute the average without the finger that goes up
            var nx = 0f
            var ny = 0f
            for (i in 0 until event.pointerCount) {
                if (i != event.actionIndex) {
                    nx += event.getX(i)
                    ny += event.getY(i)
                }
            }
            lastX = nx / lastPointerCount
            lastY = ny / lastPointerCount
        }
        return true
    }

    override fun performClick(): Boolean {
        return super.performClick()
    }
}

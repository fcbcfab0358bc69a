// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.DataSet
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.utils.ViewPortHandler

/**
 * Chart with an x axis, a left and right y axis, a legend and a description. It shows the part of the
 * x range that fits [setVisibleXRangeMaximum] and can be dragged sideways; subclasses draw the data.
 */
abstract class BarLineChartBase<T : ChartData<out DataSet<out Entry>>>(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var data: T? = null
        set(value) {
            field = value
            invalidate()
        }

    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)

    var isDoubleTapToZoomEnabled = true
    var isScaleXEnabled = true
    var isScaleYEnabled = true
        private set
    var isDragEnabled = true
        private set
    var isPinchZoomEnabled = false
        private set
    var isHighlightPerTapEnabled = true
        private set

    private var noDataText = "No chart data available."
    private var visibleXRangeMaximum = Float.MAX_VALUE
    private var viewStart = Float.NaN
    private var lastTouchX = 0f

    protected val viewPortHandler = ViewPortHandler()
    protected val density = context.resources.displayMetrics.density
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = 10f * density }

    fun setNoDataText(text: String) {
        noDataText = text
    }

    fun setDragEnabled(enabled: Boolean) {
        isDragEnabled = enabled
    }

    fun setPinchZoom(enabled: Boolean) {
        isPinchZoomEnabled = enabled
    }

    fun setScaleYEnabled(enabled: Boolean) {
        isScaleYEnabled = enabled
    }

    fun setHighlightPerTapEnabled(enabled: Boolean) {
        isHighlightPerTapEnabled = enabled
    }

    fun setVisibleXRangeMaximum(range: Float) {
        visibleXRangeMaximum = range
        invalidate()
    }

    /** Scrolls so that the left side of the visible range is at xValue. */
    fun moveViewTo(xValue: Float, yValue: Float, axis: YAxis.AxisDependency) {
        viewStart = xValue
        invalidate()
    }

    fun animateX(durationMillis: Int, easing: Easing.EasingOption) {
        invalidate()
    }

    fun animateY(durationMillis: Int, easing: Easing.EasingOption) {
        invalidate()
    }

    /** Room taken by a bar around its x value (0 for points). */
    protected open fun xPadding(): Float = 0f

    protected abstract fun drawData(canvas: Canvas, data: T)

    // The x and y ranges in chart units, as last drawn
    protected var xLow = 0f
    protected var xRange = 1f
    protected var yLow = 0f
    protected var yHigh = 1f

    protected fun toPixelX(x: Float): Float {
        val rect = viewPortHandler.contentRect
        return rect.left + (x - xLow) / xRange * rect.width()
    }

    protected fun toPixelY(y: Float): Float {
        val rect = viewPortHandler.contentRect
        return rect.bottom - (y - yLow) / (yHigh - yLow) * rect.height()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val data = this.data
        if (data == null || data.entryCount == 0) {
            textPaint.textAlign = Paint.Align.CENTER
            canvas.drawText(noDataText, width / 2f, height / 2f, textPaint)
            return
        }

        val axisMin = if (xAxis.axisMinimum.isNaN()) data.xMin - xPadding() - xAxis.spaceMin else xAxis.axisMinimum
        val axisMax = if (xAxis.axisMaximum.isNaN()) data.xMax + xPadding() + xAxis.spaceMax else xAxis.axisMaximum
        val fullRange = Math.max(axisMax - axisMin, 0.0001f)
        xRange = Math.min(fullRange, visibleXRangeMaximum)
        if (viewStart.isNaN()) viewStart = axisMin
        viewStart = Math.max(axisMin, Math.min(viewStart, axisMax - xRange))
        xLow = viewStart

        yLow = if (axisLeft.axisMinimum.isNaN()) Math.min(0f, data.yMin) else axisLeft.axisMinimum
        yHigh = if (axisLeft.axisMaximum.isNaN()) data.yMax + (data.yMax - yLow) * axisLeft.spaceTop / 100f else axisLeft.axisMaximum
        if (yHigh <= yLow) yHigh = yLow + 1f

        val labelWidth = if (axisLeft.isEnabled) textPaint.measureText(axisLeft.label(yHigh)) + 6 * density else 4 * density
        val rightWidth = if (axisRight.isEnabled) textPaint.measureText(axisRight.label(yHigh)) + 6 * density else 4 * density
        viewPortHandler.contentRect.set(paddingLeft + labelWidth, paddingTop + 8 * density,
                width - paddingRight - rightWidth, height - paddingBottom - 20 * density)
        val rect = viewPortHandler.contentRect

        // y axes
        paint.strokeWidth = density
        for (i in 0..4) {
            val value = yLow + (yHigh - yLow) * i / 4f
            val y = toPixelY(value)
            if (axisLeft.isDrawGridLinesEnabled && axisLeft.isEnabled) {
                paint.color = Color.LTGRAY
                canvas.drawLine(rect.left, y, rect.right, y, paint)
            }
            if (axisLeft.isEnabled) {
                textPaint.textAlign = Paint.Align.RIGHT
                canvas.drawText(axisLeft.label(value), rect.left - 3 * density, y + textPaint.textSize / 3, textPaint)
            }
            if (axisRight.isEnabled) {
                textPaint.textAlign = Paint.Align.LEFT
                canvas.drawText(axisRight.label(value), rect.right + 3 * density, y + textPaint.textSize / 3, textPaint)
            }
        }

        // x axis: a label every granularity step, drawn in the middle of the step if the labels are centred
        if (xAxis.isEnabled) {
            val step = if (xAxis.granularity > 0f) xAxis.granularity else Math.max(1f, Math.ceil((xRange / Math.max(1, xAxis.labelCount)).toDouble()).toFloat())
            val offset = if (xAxis.isCenterAxisLabelsEnabled) step / 2f else 0f
            val labelY = if (xAxis.position == XAxis.XAxisPosition.TOP) rect.top - 3 * density else rect.bottom + textPaint.textSize + 3 * density
            textPaint.textAlign = Paint.Align.CENTER
            var value = axisMin + Math.floor(((xLow - axisMin) / step).toDouble()).toFloat() * step
            while (value <= xLow + xRange) {
                val x = toPixelX(value + offset)
                if (x >= rect.left - 1 && x <= rect.right + 1) {
                    if (xAxis.isDrawGridLinesEnabled) {
                        paint.color = Color.LTGRAY
                        canvas.drawLine(toPixelX(value), rect.top, toPixelX(value), rect.bottom, paint)
                    }
                    canvas.drawText(xAxis.label(value), x, labelY, textPaint)
                }
                value += step
            }
            paint.color = Color.GRAY
            canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paint)
        }

        canvas.save()
        canvas.clipRect(rect.left, 0f, rect.right, rect.bottom)
        drawData(canvas, data)
        canvas.restore()

        drawLegend(canvas, data)

        if (description.text.isNotEmpty()) {
            textPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(description.text, rect.right, height - paddingBottom - 2 * density, textPaint)
        }
    }

    /** The formatted value of an entry, drawn above it. */
    protected fun valueLabel(data: T, entry: Entry, dataSetIndex: Int): String =
        data.valueFormatter?.getFormattedValue(entry.y, entry, dataSetIndex, viewPortHandler)
                ?: String.format("%.1f", entry.y)

    private fun drawLegend(canvas: Canvas, data: T) {
        if (!legend.isEnabled) return
        val rect = viewPortHandler.contentRect
        val box = textPaint.textSize
        val lineHeight = box + legend.yEntrySpace * density + 2 * density
        val labels = data.dataSets.map { it.label ?: "" }
        val widths = labels.map { box + 4 * density + textPaint.measureText(it) }
        val vertical = legend.orientation == Legend.LegendOrientation.VERTICAL
        val totalWidth = if (vertical) (widths.maxOrNull() ?: 0f) else widths.sum() + 8 * density * labels.size
        val totalHeight = if (vertical) lineHeight * labels.size else lineHeight
        val left = when (legend.horizontalAlignment) {
            Legend.LegendHorizontalAlignment.LEFT -> rect.left + legend.xOffset * density
            Legend.LegendHorizontalAlignment.CENTER -> rect.centerX() - totalWidth / 2
            Legend.LegendHorizontalAlignment.RIGHT -> rect.right - legend.xOffset * density - totalWidth
        }
        val top = when (legend.verticalAlignment) {
            Legend.LegendVerticalAlignment.TOP -> rect.top + legend.yOffset * density
            Legend.LegendVerticalAlignment.CENTER -> rect.centerY() - totalHeight / 2
            Legend.LegendVerticalAlignment.BOTTOM -> rect.bottom - legend.yOffset * density - totalHeight
        }
        var x = left
        var y = top
        textPaint.textAlign = Paint.Align.LEFT
        data.dataSets.forEachIndexed { i, set ->
            paint.color = set.color
            canvas.drawRect(x, y, x + box, y + box, paint)
            canvas.drawText(labels[i], x + box + 4 * density, y + box * 0.85f, textPaint)
            if (vertical) y += lineHeight else x += widths[i] + 8 * density
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isDragEnabled || data == null) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastTouchX = event.x
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val width = viewPortHandler.contentRect.width()
                if (width > 0) {
                    viewStart -= (event.x - lastTouchX) / width * xRange
                    lastTouchX = event.x
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return true
    }
}

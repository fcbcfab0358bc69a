// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import com.github.mikephil.charting.data.BarData

/** Draws every entry as a bar of the data's bar width, centred on its x value. */
class BarChart(context: Context, attrs: AttributeSet?) : BarLineChartBase<BarData>(context, attrs) {

    constructor(context: Context) : this(context, null)

    var isHighlightFullBarEnabled = false
        private set
    var isFitBars = false
        private set

    fun setHighlightFullBarEnabled(enabled: Boolean) {
        isHighlightFullBarEnabled = enabled
    }

    fun setFitBars(enabled: Boolean) {
        isFitBars = enabled
        invalidate()
    }

    override fun xPadding(): Float = if (isFitBars) (data?.barWidth ?: 0f) / 2f else 0.5f

    override fun drawData(canvas: Canvas, data: BarData) {
        val half = data.barWidth / 2f
        val base = toPixelY(Math.max(yLow, Math.min(0f, yHigh)))
        paint.style = Paint.Style.FILL
        data.dataSets.forEachIndexed { index, set ->
            paint.color = set.color
            textPaint.textAlign = Paint.Align.CENTER
            textPaint.textSize = set.valueTextSize * density
            set.values.forEach { entry ->
                val left = toPixelX(entry.x - half)
                val right = toPixelX(entry.x + half)
                val top = toPixelY(entry.y)
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), paint)
                if (set.valueTextSize > 0f) {
                    canvas.drawText(valueLabel(data, entry, index), (left + right) / 2f, Math.min(top, base) - 2 * density, textPaint)
                }
            }
        }
        textPaint.textSize = 10f * density
    }
}

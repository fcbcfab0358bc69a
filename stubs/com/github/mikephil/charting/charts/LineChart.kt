// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import com.github.mikephil.charting.data.LineData

/** Joins the entries of every data set with a line and marks each with a circle. */
class LineChart(context: Context, attrs: AttributeSet?) : BarLineChartBase<LineData>(context, attrs) {

    constructor(context: Context) : this(context, null)

    override fun drawData(canvas: Canvas, data: LineData) {
        data.dataSets.forEachIndexed { index, set ->
            val points = set.values.sortedBy { it.x }
            val path = Path()
            points.forEachIndexed { i, entry ->
                if (i == 0) path.moveTo(toPixelX(entry.x), toPixelY(entry.y)) else path.lineTo(toPixelX(entry.x), toPixelY(entry.y))
            }
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 2 * density
            paint.color = set.color
            canvas.drawPath(path, paint)

            paint.style = Paint.Style.FILL
            paint.color = set.circleColor
            textPaint.textAlign = Paint.Align.CENTER
            textPaint.textSize = set.valueTextSize * density
            points.forEach { entry ->
                canvas.drawCircle(toPixelX(entry.x), toPixelY(entry.y), 4 * density, paint)
                if (set.valueTextSize > 0f) {
                    canvas.drawText(valueLabel(data, entry, index), toPixelX(entry.x), toPixelY(entry.y) - 6 * density, textPaint)
                }
            }
        }
        textPaint.textSize = 10f * density
        paint.strokeWidth = density
    }
}

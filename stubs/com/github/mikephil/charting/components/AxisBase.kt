// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.IAxisValueFormatter

/** What the axes share: range, label spacing, formatter, grid lines. NaN = not set, taken from the data. */
abstract class AxisBase {
    var isEnabled = true
    var axisMinimum = Float.NaN
    var axisMaximum = Float.NaN
    var granularity = 0f
    var labelCount = 6
    var spaceMin = 0f
    var spaceMax = 0f
    var isDrawGridLinesEnabled = true
        private set
    var isCenterAxisLabelsEnabled = false
        private set

    @set:JvmName("assignValueFormatter")
    var valueFormatter: IAxisValueFormatter? = null

    fun setValueFormatter(formatter: IAxisValueFormatter?) {
        valueFormatter = formatter
    }

    fun setDrawGridLines(enabled: Boolean) {
        isDrawGridLinesEnabled = enabled
    }

    fun setCenterAxisLabels(enabled: Boolean) {
        isCenterAxisLabelsEnabled = enabled
    }

    /** The label of an axis value: through the formatter, else the number with at most two decimals. */
    internal fun label(value: Float): String =
        valueFormatter?.getFormattedValue(value, this) ?: String.format("%.2f", value).trimEnd('0').trimEnd('.', ',')
}

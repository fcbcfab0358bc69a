// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase

/** Formats an axis label. */
interface IAxisValueFormatter {
    fun getFormattedValue(value: Float, axis: AxisBase?): String?
}

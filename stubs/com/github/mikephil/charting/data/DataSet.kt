// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.data

import android.graphics.Color

/** A labelled series of entries drawn in one colour. */
abstract class DataSet<T : Entry>(values: List<T>, val label: String?) {
    val values: MutableList<T> = values.toMutableList()

    @set:JvmName("assignColor")
    var color: Int = Color.rgb(140, 234, 255)

    var valueTextSize = 17f

    fun setColor(value: Int) {
        color = value
    }

    val entryCount: Int get() = values.size
}

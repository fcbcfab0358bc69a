// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.IValueFormatter

/** All data sets of one chart. */
abstract class ChartData<T : DataSet<out Entry>>(vararg sets: T) {
    val dataSets: MutableList<T> = sets.toMutableList()

    var valueFormatter: IValueFormatter? = null
        private set

    fun addDataSet(set: T) {
        dataSets.add(set)
    }

    fun setValueFormatter(formatter: IValueFormatter?) {
        valueFormatter = formatter
    }

    val dataSetCount: Int get() = dataSets.size
    val entryCount: Int get() = dataSets.sumOf { it.entryCount }

    val xMin: Float get() = dataSets.flatMap { it.values }.minOfOrNull { it.x } ?: 0f
    val xMax: Float get() = dataSets.flatMap { it.values }.maxOfOrNull { it.x } ?: 0f
    val yMin: Float get() = dataSets.flatMap { it.values }.minOfOrNull { it.y } ?: 0f
    val yMax: Float get() = dataSets.flatMap { it.values }.maxOfOrNull { it.y } ?: 0f
}

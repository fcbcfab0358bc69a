// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.data

class BarData(vararg sets: BarDataSet) : ChartData<BarDataSet>(*sets) {
    /** Width of one bar in x-axis units. */
    @set:JvmName("assignBarWidth")
    var barWidth = 0.85f

    fun setBarWidth(width: Float) {
        barWidth = width
    }

    /** Width of one group: every data set's bar plus its space, plus the space between groups. */
    fun getGroupWidth(groupSpace: Float, barSpace: Float): Float =
        dataSets.size * (barWidth + barSpace) + groupSpace

    /** Places the i-th entries of all data sets side by side in group i, groups starting at fromX. */
    fun groupBars(fromX: Float, groupSpace: Float, barSpace: Float) {
        val groupWidth = getGroupWidth(groupSpace, barSpace)
        val maxCount = dataSets.maxOfOrNull { it.entryCount } ?: 0
        for (i in 0 until maxCount) {
            val groupStart = fromX + i * groupWidth
            dataSets.forEachIndexed { j, set ->
                set.values.getOrNull(i)?.x = groupStart + groupSpace / 2f + j * (barWidth + barSpace) + barSpace / 2f + barWidth / 2f
            }
        }
    }
}

// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.data

import android.graphics.Color

class LineDataSet(values: List<Entry>, label: String?) : DataSet<Entry>(values, label) {
    var circleColor: Int = Color.rgb(140, 234, 255)
        private set

    fun setCircleColor(value: Int) {
        circleColor = value
    }
}

// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.data

class LineData(vararg sets: LineDataSet) : ChartData<LineDataSet>(*sets)

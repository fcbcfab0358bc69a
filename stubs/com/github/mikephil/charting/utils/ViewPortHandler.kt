// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.utils

import android.graphics.RectF

/** The area of the chart the data is drawn in. */
class ViewPortHandler {
    val contentRect = RectF()
}

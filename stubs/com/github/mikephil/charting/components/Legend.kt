// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.components

/** Where and how the colour/label list of the data sets is drawn. */
class Legend {
    enum class LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    enum class LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    enum class LegendOrientation { HORIZONTAL, VERTICAL }

    var isEnabled = true
    var horizontalAlignment = LegendHorizontalAlignment.LEFT
    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var orientation = LegendOrientation.HORIZONTAL
    var xOffset = 5f
    var yOffset = 3f
    var yEntrySpace = 0f
    var isDrawInsideEnabled = false
        private set

    fun setDrawInside(value: Boolean) {
        isDrawInsideEnabled = value
    }
}

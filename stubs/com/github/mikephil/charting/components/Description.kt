// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart v3.0.x, not served): only the members the chart widgets call; a plain renderer.
package com.github.mikephil.charting.components

/** Text drawn in the bottom right corner of the chart. */
class Description {
    var text: String = "Description Label"
}

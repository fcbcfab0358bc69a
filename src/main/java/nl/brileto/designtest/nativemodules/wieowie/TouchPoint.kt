/*
 * Mutable holder for a touch point's color, ring color, position, state string, radius and appear
 * progress.
 */
package nl.brileto.designtest.nativemodules.wieowie

import android.graphics.PointF

class TouchPoint(
        var color: Int,
        var colorRing: Int,
        var point: PointF,
        var state: String,
        var radius: Double,
        var appearProgress: Double
) {
}

/*
 * Turns a percentage into a pixel distance along the width only, e.g. width 800 and input 25 give
 * 200f.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View

internal class EiInternactiveMapWidgetZoomIntoHighlighedShapesInlinedForEachLambda1(private val size: Pair<Double, Double>, private val view: View): (Double) -> Float {
    override fun invoke(it: Double): Float {
        return ((size.first / 100) * it).toFloat()
    }

}

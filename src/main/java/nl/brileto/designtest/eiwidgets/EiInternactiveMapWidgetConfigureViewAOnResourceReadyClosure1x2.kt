/*
 * Receives the zoom view's matrix values with a tap. It converts the tap into percentage
 * coordinates against the stored view size, then hit-tests the shapes, which may open popups.
 */
package nl.brileto.designtest.eiwidgets

import android.view.MotionEvent

internal class EiInternactiveMapWidgetConfigureViewAOnResourceReadyClosure1x2(val listener: EiInternactiveMapWidgetConfigureViewAClosure, val viewWidth: Double, val viewHeight: Double): (FloatArray, MotionEvent) -> Unit {
    override fun invoke(matrix: FloatArray, motion: MotionEvent) {
        val pair = listener.widget.rayTraceClickLocation(matrix, motion, viewWidth, viewHeight)
        listener.widget.checkClickLocation(pair.first, pair.second, listener.view)
    }
}

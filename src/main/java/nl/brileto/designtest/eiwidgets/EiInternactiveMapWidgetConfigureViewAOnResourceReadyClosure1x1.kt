/*
 * Runs once the map is ready. It calls `initDefaultValues` on the zoom view before zooming to the
 * highlighted shapes, so the zoom starts from those values, using the stored size and the
 * listener's view.
 */
package nl.brileto.designtest.eiwidgets

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ZoomageView
import nl.brileto.designtest.utilities.AlmaLog

internal class EiInternactiveMapWidgetConfigureViewAOnResourceReadyClosure1x1(private val listener: EiInternactiveMapWidgetConfigureViewAClosure, private val size: Pair<Double, Double>) : Runnable {
    override fun run() {
        AlmaLog.d("ZOOOOOOOOM")
        listener.view.findViewById<ZoomageView>(R.id.myZoomageView).initDefaultValues()
        listener.widget.zoomIntoHighlighedShapes(size, listener.view)
    }
}

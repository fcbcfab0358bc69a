/*
 * Scroll listener that forwards each new scroll position, x then y, to the supplied update
 * function.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View

class EiTimetableWidgetOnScrollWithFallbackClosure(private val update: (Int, Int) -> Unit) : View.OnScrollChangeListener {
    override fun onScrollChange(v: View, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        update(scrollX, scrollY)
    }
}

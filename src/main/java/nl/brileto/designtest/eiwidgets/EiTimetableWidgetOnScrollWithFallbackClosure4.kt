/*
 * Same as the horizontal variant, but reads scrollX and scrollY from a vertical ScrollView on
 * every tree scroll change.
 */
package nl.brileto.designtest.eiwidgets

import android.view.ViewTreeObserver
import android.widget.ScrollView

class EiTimetableWidgetOnScrollWithFallbackClosure4(private val scrollView: ScrollView, private val update: (Int, Int) -> Unit): ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        update(scrollView.scrollX, scrollView.scrollY)
    }
}

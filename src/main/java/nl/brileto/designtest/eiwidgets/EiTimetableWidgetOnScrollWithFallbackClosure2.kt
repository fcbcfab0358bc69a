/*
 * Tree-wide scroll listener that reads the horizontal scroll view's current offsets, since
 * onScrollChanged carries none, and passes them to update.
 */
package nl.brileto.designtest.eiwidgets

import android.view.ViewTreeObserver
import android.widget.HorizontalScrollView

class EiTimetableWidgetOnScrollWithFallbackClosure2(private val scrollView: HorizontalScrollView, private val update: (Int, Int) -> Unit): ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        update(scrollView.scrollX, scrollView.scrollY)
    }
}

/*
 * Handles a click by opening a week picker for the calendar widget. Off the main thread, it reads
 * the widget's week range and current week and builds a WeekSelector whose callbacks label weeks
 * and scroll the list to the chosen week. It also adds a neutral button that jumps to week 0, then
 * passes the selector to the UI thread.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import nl.brileto.designtest.elements.NestedScrollingParentRecyclerView
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.WeekSelector
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal class ClassiCalendarWidgetConfigureViewClosure2(private val widget:ClassiCalendarWidget,
                                                private val recycler: NestedScrollingParentRecyclerView,
                                                private val linearLayoutManager:LinearLayoutManager) : View.OnClickListener {

    override fun onClick(v: View?) {
        widget.doAsync {
            val min_week = widget.data.minWeek
            val max_week = widget.data.maxWeek

            val current_week = widget.current_page.week

            // The `!!` throws if the widget has no activity when the background block runs.
            val week_selector = WeekSelector(current_week, widget.activity!!, {  weekId ->
                widget.weekToString(ClassiCalendarWidget.Week(weekId), false)
            }, { weekId ->
                val index = widget.weekToIndex(ClassiCalendarWidget.Week(weekId))
                AlmaLog.d("go to week $weekId $index")

                // Stopping any running fling first keeps it from carrying the list past the target
                // week.
                recycler.stopScroll()
                // scrollToIndexPosition is resolved inside the widget's scope, hence the `with`.
                with(widget) { linearLayoutManager.scrollToIndexPosition(index) }
            }, min_week, max_week, widget)

            widget.data.textWeekCurrent.let {
                week_selector.dialog.setNeutralButton(widget.data.textWeekCurrent) { dialog, which -> with(widget) { linearLayoutManager.scrollToIndexPosition(weekToIndex(ClassiCalendarWidget.Week(0))) } }
            }

            // The selector is built off the main thread, so it reaches
            // ClassiCalendarWidgetConfigureViewClosure2x1x2 through uiThread.
            uiThread(ClassiCalendarWidgetConfigureViewClosure2x1x2(week_selector))
        }
    }
}

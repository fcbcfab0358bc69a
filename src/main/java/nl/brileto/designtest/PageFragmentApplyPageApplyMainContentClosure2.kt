/*
 * Connects the fragment's widgets to a RecyclerView through a WidgetScrollAdapter that the
 * fragment keeps. Each widget's redraw callback finds its own row in whatever adapter is set at
 * that moment. On the first call, when the view has no adapter yet, it sets up the layout manager
 * and scroll listener and attaches the fragment's adapter, creating one if needed. Every call then
 * gives the adapter the widget list with hidden objects filtered out. Last, it applies the page's
 * scroll-to-top or scroll-to-bottom flags.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.WidgetScrollAdapter
import nl.brileto.designtest.utilities.AlmaLog

/**
 * The function to apply on the recycler view that contains the page contents.
 */
class PageFragmentApplyPageApplyMainContentClosure2(val fragment: PageFragment, val recyclerView: RecyclerView, val view: View, val page: Page) : ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, contentView: View) {
        // The adapter is read before any setup, so null here means this view is being prepared for
        // the first time.
        val currentAdapter = recyclerView.adapter

        // Do this for every item in the new active widgets
        fragment.currentActiveWidgets.forEach { widget ->
            widget.request_redraw = {
                val adapter = recyclerView.adapter
                if (adapter is WidgetScrollAdapter) {
                    val index = adapter.getIndexOfWidget(widget)
                    if (index != null) {
                        // Posting sends the change notice through the view's message queue, so it
                        // is not raised while RecyclerView may be computing layout or scrolling.
                        view.findViewById<RecyclerView>(R.id.my_recycler_view).post {
                            view.findViewById<RecyclerView>(R.id.my_recycler_view).adapter!!.notifyItemChanged(index)
                        }
                        AlmaLog.d("invalidate $index")
                    } else {
                        AlmaLog.e(Exception("Could not find widget to refresh in the current widget list $widget"))
                    }
                } else {
                    AlmaLog.e(Exception("Different adapter is used!! $adapter $widget"))
                }
            }
        }

        if (currentAdapter == null) {
            recyclerView.setHasFixedSize(true)
            // Clearing first leaves the listener added below as the only one on this view.
            recyclerView.clearOnScrollListeners()
            val manager = LinearLayoutManager(activity)
            manager.isSmoothScrollbarEnabled = true
            recyclerView.layoutManager = manager


            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (activity is MainActivity) {
                        // If row 0's top is at -150, the value is 150. If a later row is first,
                        // the value stays 200. If the list is empty, the index is -1, no view is
                        // found, and the value stays 200.
                        val firstVisibleIndex = manager.findFirstVisibleItemPosition()
                        var scrolledValue = 200
                        if (firstVisibleIndex <= 0) {
                            val scrollView = manager.findViewByPosition(firstVisibleIndex)
                            if (scrollView != null) {
                                scrolledValue = -scrollView.top
                            }
                        }
                        fragment.previous_scroll = scrolledValue
                        fragment.menuController?.setScrollY(scrolledValue)
                    }
                }
            })
            // The fragment keeps the adapter, so it is created only once and reused later.
            if (fragment.adapter == null) {
                val filtered = nl.brileto.designtest.support.WidgetScrollAdapter.filterHiddenObjects(fragment.currentActiveWidgets)
                val adapter = WidgetScrollAdapter(filtered, activity, view.findViewById<RecyclerView>(R.id.my_recycler_view))
                fragment.adapter = adapter
            }
            // Passing true removes and recycles the views the previous adapter created.
            recyclerView.swapAdapter(fragment.adapter, true)
        }
        // This runs on every call, so a reused adapter gets the current filtered widgets.
        fragment.adapter?.update(nl.brileto.designtest.support.WidgetScrollAdapter.filterHiddenObjects(fragment.currentActiveWidgets))
        if (page.scroll_to_top) {
            view.findViewById<RecyclerView>(R.id.my_recycler_view).scrollToPosition(0);
        }
        if (page.scroll_to_bottom) {
            // After a 500 ms delay, it scrolls toward the adapter's item count, or 0 when there is
            // no adapter. Any exception is logged.
            recyclerView.postDelayed({
                try {
                    recyclerView.smoothScrollToPosition(fragment.adapter?.itemCount
                            ?: 0)
                } catch (e: Exception) {
                    AlmaLog.e(e)
                }
            }, 500)
        }

    }


}

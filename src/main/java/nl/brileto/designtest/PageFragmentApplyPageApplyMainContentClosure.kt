/*
 * Prepares the list_single view for the fragment's current widgets. First it sets each widget's
 * request_redraw callback, then it loads the widgets into the view. On SDK levels above 23 it also
 * listens to the holder ScrollView and stores each vertical offset in previous_scroll, and passes
 * it to the menu controller when one is set.
 */
package nl.brileto.designtest

import android.app.Activity
import android.os.Build
import android.view.View
import android.widget.ScrollView
import nl.brileto.designtest.utilities.AlmaLog

/**
 * Loads the current widgets into the single-list layout and tracks its scroll position.
 */
class PageFragmentApplyPageApplyMainContentClosure(val fragment: PageFragment, val view: View) : ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, contentView: View) {
        // The callbacks are set before loadWidgets runs, so any widget that asks for a redraw
        // while loading already refreshes only its own row.
        fragment.currentActiveWidgets.forEach { widget ->
            widget.request_redraw = {
                val index = view.findViewById<LightPageFragment>(R.id.list_single).getIndexOfWidget(widget)
                if (index != null) {
                    view.findViewById<LightPageFragment>(R.id.list_single).notifyItemChanged(activity, index)
                    AlmaLog.d("invalidate $index")
                } else {
                    AlmaLog.e(Exception("Could not find widget to refresh in the current widget list $widget"))
                }
            }
        }
        view.findViewById<LightPageFragment>(R.id.list_single).loadWidgets(activity, fragment.currentActiveWidgets)

        // The check is strictly greater than 23, so devices on API 23 itself get no scroll
        // tracking.
        if (Build.VERSION.SDK_INT > 23) {
            val sv = view.findViewById<ScrollView>(R.id.list_single_holder)
            sv.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                fragment.menuController?.setScrollY(scrollY)
                fragment.previous_scroll = scrollY

            }
        }

    }
}

/*
 * Sets the refresh indicator on both swipe layouts to the fragment's last_loader_state. A show is
 * posted to the view's queue, delayed one second unless instant, while a hide runs at once.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class PageFragmentShowLoaderClosure(private val fragment: PageFragment, private val visible: Boolean, private val instant: Boolean) : (Activity, View) -> Unit {
    override fun invoke(activity: Activity, view: View) {
        // Reads last_loader_state when it runs, not when it is posted, so a delayed show reflects
        // any state change made during the wait.
        val setDeley = Runnable {
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isRefreshing = fragment.last_loader_state
            view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout_single).isRefreshing = fragment.last_loader_state
        }

        if (visible) {
            if (instant) view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).post(setDeley)
            else view.findViewById<SwipeRefreshLayout>(R.id.swipe_layout).postDelayed(setDeley, 1000)
        } else setDeley.run()
    }
}

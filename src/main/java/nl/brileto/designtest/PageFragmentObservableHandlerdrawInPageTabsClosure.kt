/*
 * Tab listener for a page's in-page tabs. Selecting or reselecting a tab saves the current scroll,
 * records the new index and opens that tab's content. Only a new selection then restores the
 * scroll position stored for that tab.
 */
package nl.brileto.designtest

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout

class PageFragmentObservableHandlerdrawInPageTabsClosure(val pageFragment: PageFragment, val view: View): TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // The scroll is stored before the index changes, so it is saved for the tab being left.
        this.pageFragment.storeOldScroll()
        // A null tab falls back to index 0.
        this.pageFragment.selectedInPageTabTab = tab?.position ?: 0
        this.pageFragment.openInPageTab(this.pageFragment.selectedInPageTabTab)
        // Restore the stored scroll position of the newly selected tab
        this.view.findViewById<RecyclerView>(R.id.my_recycler_view).post {
            // Each pair holds an adapter position and a pixel offset; for example, (12, -40) puts
            // item 12 forty pixels above the top edge. A tab with no stored pair keeps whatever
            // position the list has.
            val scrollPositions = this.pageFragment.tabPosition[this.pageFragment.selectedInPageTabTab]
            if (scrollPositions != null) {
                val layoutManager = this.view.findViewById<RecyclerView>(R.id.my_recycler_view).layoutManager
                if (layoutManager is LinearLayoutManager) {
                    layoutManager.scrollToPositionWithOffset(scrollPositions.first, scrollPositions.second)
                }
            }
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    /**
     * Reopens the same tab's content but does not restore a stored scroll position.
     */
    override fun onTabReselected(tab: TabLayout.Tab?) {
        this.pageFragment.storeOldScroll()
        this.pageFragment.selectedInPageTabTab = tab?.position ?: 0
        this.pageFragment.openInPageTab(this.pageFragment.selectedInPageTabTab)
    }
    
}

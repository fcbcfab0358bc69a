/*
 * Adds one in-page tab: it creates a tab titled from the page tab, appends it to the tabs layout,
 * and queues the page tab's link through Async for the given activity.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import com.google.android.material.tabs.TabLayout
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.datastructures.PageTab

class PageFragmentObservableHandlerdrawInPageTabsClosure2x1(val pageTab: PageTab):
    Function2<Activity, View, Unit> {
    override fun invoke(activity: Activity, view: View) {
        val tab: TabLayout.Tab = view.findViewById<TabLayout>(R.id.tabs).newTab()
        tab.text = this.pageTab.title
        view.findViewById<TabLayout>(R.id.tabs).addTab(tab)
        Async.addToQueue(this.pageTab.link, activity)
    }
}

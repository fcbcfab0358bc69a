/*
 * Hides the view's tabs TabLayout by setting it to GONE, so it takes no layout space.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import com.google.android.material.tabs.TabLayout

/**
 * This hides the tab element.
 */
object PageFragmentApplyPageClosure3 : ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, v: View) {
        val tabBar = v.findViewById<TabLayout>(R.id.tabs)
        tabBar.visibility = View.GONE
    }
}

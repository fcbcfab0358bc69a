/*
 * Refreshes the page list after data changes, through the item-based notify of a
 * WidgetScrollAdapter; any other adapter type, or no adapter, means nothing happens.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import nl.brileto.designtest.support.WidgetScrollAdapter

object PageFragmentNotifyUpdateClosure:
    Function2<Activity, View, Unit> {
    override fun invoke(activity: Activity, view: View) {
        val myView = view.findViewById<RecyclerView>(R.id.my_recycler_view)
        val adapter = myView.adapter
        if(adapter is WidgetScrollAdapter) {
            adapter.itemBasedNotifyDataSetChanged()
        }
    }

}

/*
 * Lists one week's calendar entries, each a JSONObject held in calendarDays. Every row inflates
 * the particle layout and hands it to a new ClassiCalendarItemWidget built from that entry, the
 * parent node and the delegate. update diffs the incoming list against the current one with
 * WeekDiffCallback, dispatches the changes, then stores the new list.
 */
package nl.brileto.designtest.classiwidgets.classiCalendarWidget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiCalendarItemWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.WidgetDelegate

import org.json.JSONObject

class WeekAdapter(val delegate: WidgetDelegate?, val parent: Node?): RecyclerView.Adapter<WeekAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    var calendarDays = listOf<JSONObject>()

    override fun getItemCount(): Int {
        return calendarDays.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekAdapter.ViewHolder {
        val listItem = LayoutInflater.from(parent.context).inflate(R.layout.classi_calendar_widget_particle, parent, false)
        return ViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: WeekAdapter.ViewHolder, listPosition: Int) {
        val calendarItem = holder.itemView

        // A new widget is built on every bind, so a recycled row never reuses the widget of the
        // entry it showed before.
        val particleWidgetForDay = ClassiCalendarItemWidget(calendarDays[listPosition], parent)
        particleWidgetForDay.delegate = this.delegate

        particleWidgetForDay.configureView(calendarItem)
    }

    fun update(storobj: List<JSONObject>) {
        val diffCallback = WeekDiffCallback(storobj, this.calendarDays)
        val diffResult = DiffUtil.calculateDiff(diffCallback)

        diffResult.dispatchUpdatesTo(this)
        this.calendarDays = storobj
    }

    /**
     * Takes the new list first and the old list second, the reverse of the order the DiffUtil
     * methods read them in.
     */
    class WeekDiffCallback(internal var newLessonItems: List<JSONObject>, internal var oldLessonItems: List<JSONObject>) : DiffUtil.Callback() {

        override fun getOldListSize(): Int {
            return oldLessonItems.size
        }

        override fun getNewListSize(): Int {
            return newLessonItems.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Entries count as the same item when their "id" strings have equal hash codes;
            // getString throws JSONException if an entry has no "id".
            return oldLessonItems[oldItemPosition].getString("id").hashCode() == newLessonItems[newItemPosition].getString("id").hashCode()
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Contents match only when both entries serialize to identical JSON text, so a change
            // in any field triggers a rebind of that row.
            return oldLessonItems[oldItemPosition].toString() == newLessonItems[newItemPosition].toString()
        }

    }
}

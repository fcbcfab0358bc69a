/*
 * Feeds a list of Widget objects to a RecyclerView and lets each widget inflate and bind its own
 * view. A view type is a hash of the widget type and its swipe item count. viewtypes keeps the
 * first widget seen for each type, so onCreateViewHolder can ask that widget to inflate the
 * layout. Hidden widgets and out-of-range positions share hidden_id and get an empty LinearLayout.
 * update diffs in a new list, dispatches the changes, then runs each widget's runAlways hook.
 */
package nl.brileto.designtest.support

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.FullscreenWidget
import nl.brileto.designtest.utilities.MyDiffCallback
import nl.brileto.designtest.widgets.input.InputHiddenWidget

class WidgetScrollAdapter(items: List<Widget>, val activity: Activity, val recyclerView: RecyclerView) :
    RecyclerView.Adapter<WidgetScrollAdapter.ViewHolder>() {
    var items: List<Widget> = items
    /**
     * Widgets that share a type and a swipe item count map to one entry, so they share view
     * holders inflated from the first of them.
     */
    var viewtypes: Map<Int, Widget> = items.groupBy {
        uniqueIdentifier(it);
    }.mapValues { it.value.first() };
    val hidden_id = 13337;

    override fun getItemCount() = items.size;

    fun update(new_items: List<Widget>) {
        // Same size and pairwise equal contentHash skips the diff entirely, though runAlways below
        // still runs.
        val areItemsTheSame = new_items.size == this.items.size && new_items.zip(this.items).all { (n, o) -> n.contentHash == o.contentHash };
        if (!areItemsTheSame) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager;
            val diffCallback = MyDiffCallback(new_items, this.items);
            val diffResult = DiffUtil.calculateDiff(diffCallback);
            // Rebuilt before the notifications go out, so onCreateViewHolder can look up the view
            // types of the new widgets.
            viewtypes = new_items.groupBy {
                uniqueIdentifier(it);
            }.mapValues { it.value.first() };
            diffResult.dispatchUpdatesTo(this)

            val currentFirst = new_items.firstOrNull()
            val newFirst = this.items.firstOrNull();
            // Compares the first widget of new_items with that of the current list; an empty list
            // gives null, so going from empty to non-empty also scrolls back to the top.
            if (currentFirst?.contentHash != newFirst?.contentHash) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            this.items = new_items;
        }
        // Runs on every call, even when the list was found unchanged.
        this.items.forEach {
            it.runAlways(activity);
        }
    }
    /**
     * Returns the first index whose element equals query, or null when none does.
     */
    fun getIndexOfWidget(query: Widget): Int? {
        val widget = this.items.find {
            item -> item == query;
        }
        return if(widget != null) {
            this.items.indexOf(widget);
        } else { null};
    };
    companion object {
        fun filterHiddenObjects(items: List<Widget>) : List<Widget> {
            // Removes InputHiddenWidget instances; widgets flagged hidden stay in the list and are
            // handled through hidden_id instead.
            return items.filter { it !is InputHiddenWidget }
        }
    }
    fun itemBasedNotifyDataSetChanged() {
        for (index in this.items.indices) {
            this.notifyItemChanged(index);
        }
    }

    fun uniqueIdentifier(w: Widget): Int {
        // Example: a widgetType of text with 0 swipe items hashes the string "text-0".
        return "${w.widgetType}-${w.swipeLayoutItems.size}".hashCode();
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        // Create a new view, which defines the UI of the list item
        if(viewType == hidden_id) {
            return ViewHolder(LinearLayout(activity), null);
        } else {
            val widget = this.viewtypes.get(viewType);
            val inflated = widget?.runInflate(activity,);
            // Reached when no widget is stored for viewType or runInflate returns null; an empty
            // placeholder is returned instead.
            if(inflated == null) {
                AlmaLog.e(java.lang.Exception("The view type is not found ${viewType}"));
                return ViewHolder(LinearLayout(activity), null);
            }
            val lp = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            inflated.layoutParams= lp;
            return ViewHolder(inflated, null)
        }
    }

    override fun getItemViewType(position: Int): Int {
      return items.getOrNull(position)?.let {
          if(it.hidden) { hidden_id } else { uniqueIdentifier(it) };
      } ?: hidden_id;
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder);
        try {
            // holder.widget is null for placeholders, so they are skipped; exceptions are logged
            // and not rethrown.
            holder.widget?.onDetach(holder.mTextView);
        } catch (e: Exception) {
            AlmaLog.e(e);
        }
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        try {
            holder.widget?.onAttach(holder.mTextView);
        } catch (e: Exception) {
            AlmaLog.e(e);
        }
    }

    class ViewHolder(v: View, var widget: Widget?) : RecyclerView.ViewHolder(v) {
        var mTextView: View;
        init {
            mTextView = v
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        val item = this.items.getOrNull(position) ?: return
        // Hidden items are never bound, so their holder.widget stays null.
        if(item.hidden) {
            return;
        }
        holder?.widget = item;
        item.runBack(activity, holder.mTextView);
        val width = this.recyclerView.measuredWidth;
        val height = this.recyclerView.measuredHeight;
        // For position 2 in a list of 5, beforeWidgets covers indices 0 to 1 and afterWidgets
        // covers indices 3 to 4.
        val beforeWidgets = this.items.subList(0, position);
        val afterWidgets = this.items.subList(position+1, items.size);
        if(item is FullscreenWidget) {
            item.onFullscreenResize(width, height, holder.mTextView);
        }
        item?.setRecyclerSize(width, height, beforeWidgets, afterWidgets, holder.mTextView);
    }


}

/*
 * Pages through weeks, one page per week counted from minWeek. Each page is a swipe-to-refresh
 * container around a FrameLayout that stacks a vertical RecyclerView of calendar particles under a
 * LightPageFragment overlay. Binding a page gives it a fresh WeekAdapter and calls
 * populateAdapter, which shows the week's cached response at once when there is one and always
 * fetches the week from data.link. Successful responses go into the LruCache keyed by week number
 * and, through handeUpdate, into the WeekAdapter, or into the overlay's emptyWidgets when the week
 * has no particles.
 */
package nl.brileto.designtest.classiwidgets.classiCalendarWidget

import android.app.Activity
import android.content.Context
import android.util.LruCache
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import nl.brileto.designtest.LightPageFragment
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.classiwidgets.ClassiCalendarWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCalendarWidget
import nl.brileto.designtest.elements.NestedScrollingParentRecyclerView
import nl.brileto.designtest.elements.SwipeRefreshLayoutWithTouchSlop
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.support.WidgetDelegate
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class YearScrollAdapter(val data: DataStructureClassiCalendarWidget, val activity: Activity, val cache: LruCache<Int, JSONObject>) : RecyclerView.Adapter<YearScrollAdapter.ViewHolder>() {

    class ViewHolder(val swipeRefresh: SwipeRefreshLayout, val recyclerView: RecyclerView, val lightPageFragment: LightPageFragment) : RecyclerView.ViewHolder(swipeRefresh)

    var parent: Node? = null
    var delegate: WidgetDelegate? = null

    /**
     * Shared by every page's inner list, so particle rows scrolled out on one page can be reused
     * on another.
     */
    val viewPool = RecyclerView.RecycledViewPool()

    override fun getItemCount(): Int {
        // Pages span minWeek up to but not including maxWeek: with minWeek 10 and maxWeek 15 there
        // are five pages, weeks 10 to 14.
        return data.maxWeek - data.minWeek
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context

        val fragment = buildLightPageFragment(context)
        val swipeRef = buildSwipeRefreshLayout(context)
        val recycler = buildRecyclerView(context, swipeRef)

        val containerView = buildFrameLayout(context)
        containerView.addView(recycler)
        // Added after the list, so the overlay draws on top of it whenever it is visible.
        containerView.addView(fragment)

        swipeRef.addView(containerView)

        return ViewHolder(swipeRef, recycler, fragment)
    }

    private fun buildLightPageFragment(context: Context): LightPageFragment {
        val fragment = LightPageFragment(context, null)
        fragment.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        return fragment
    }

    private fun buildFrameLayout(context: Context): FrameLayout {
        val frame = FrameLayout(context)
        frame.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return frame
    }

    private fun buildSwipeRefreshLayout(context: Context): SwipeRefreshLayout {
        val refresh = SwipeRefreshLayoutWithTouchSlop(context, null)
        val swipeParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT)

        refresh.layoutParams = swipeParams
        refresh.isRefreshing = false
        swipeParams.rightMargin = 10
        return refresh
    }

    private fun buildRecyclerView(context: Context, swipeRefreshLayout: SwipeRefreshLayout): RecyclerView {
        val recycler = NestedScrollingParentRecyclerView(context, null)

        recycler.tag = "RecyclerView"
        recycler.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        val linearLayoutManager = LinearLayoutManager(context)
        recycler.layoutManager = linearLayoutManager
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.setDirection(recycler.VERTICAL)
        recycler.setRecycledViewPool(this.viewPool)

        recycler.setHasFixedSize(true)

        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Pull-to-refresh is only enabled while the list is scrolled to its top
                val topRowVerticalPosition =
                        if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                // A first row whose top lies above the list's edge means the list is scrolled
                // down, so refresh is disabled; an empty list counts as being at the top.
                swipeRefreshLayout.isEnabled = topRowVerticalPosition >= 0
            }
        })
        recycler.isNestedScrollingEnabled = false

        return recycler
    }

    override fun onBindViewHolder(holder: ViewHolder, listPosition: Int) {
        AlmaLog.d("Bind")

        // A new adapter per bind lets doRestRequest tell, by identity, whether a response still
        // belongs to the week this holder now shows.
        val itemArrayAdapter = WeekAdapter(delegate, parent)

        // Passing true removes and recycles the rows the previous adapter had placed in this list.
        holder.recyclerView.swapAdapter(itemArrayAdapter, true)

        holder.lightPageFragment.visibility = View.GONE
        holder.swipeRefresh.isRefreshing = false
        holder.swipeRefresh.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A pull skips the cache and reloads the position this holder was bound to in this
                // call.
                populateAdapter(itemArrayAdapter, ClassiCalendarWidget.Index(listPosition), true, holder)
            }
        })

        populateAdapter(itemArrayAdapter, ClassiCalendarWidget.Index(listPosition), false, holder)
    }

    /**
     * Load the desired week
     * Update our state with what we want to show (valid data)
     * Render what we want to show
     * @param adapter the adapter handling the lesson items
     * @param index the position of this item
     * @param refresh if the user explicitly wants to refresh (skip the cached week)
     */
    fun populateAdapter(adapter: WeekAdapter, index: ClassiCalendarWidget.Index, refresh: Boolean, holder: ViewHolder) {
        val params = FormData()
        // Position maps to week by offset: minWeek 10 and position 3 give week 13, which is also
        // the cache key.
        val week = this.data.minWeek + index.index

        params.put("week", week.toString())

        // Week 0 keeps data.link.linkContent; any other week clears it before the request is made.
        if (week != 0) {
            this.data.link.linkContent = null
        }

        val cachedObject = cache.get(week)
        // On a cache hit without refresh, the cached week is shown with no spinner and then
        // fetched again, so the page updates silently when the response arrives.
        if (cachedObject != null && !refresh) {
            handeUpdate(cachedObject, adapter, holder)
            holder.swipeRefresh.isRefreshing = false

            doRestRequest(params, adapter, holder, week)
        } else {
            // The spinner is turned on through post, so it is set from the view's message queue
            // after the current call returns rather than inside it.
            holder.swipeRefresh.post (object : Runnable {
                override fun run() {
                    holder.swipeRefresh.isRefreshing = true
                }
            })

            doRestRequest(params, adapter, holder, week)
        }
    }

    private fun doRestRequest(params: FormData, adapter: WeekAdapter, holder: ViewHolder, week: Int) {
        RestClient.defaultConnection.get(this.data.link, params, false, false, object : RestClient.ResponseCallback {
            override fun success(response: JSONObject) {
                // Skips rendering when the holder has since been rebound to another week, because
                // that bind swapped in a different adapter.
                if (holder.recyclerView.adapter === adapter) {
                    handeUpdate(response, adapter, holder)
                }
                // The response is cached even when it was not rendered, so a later bind of this
                // week can show it at once.
                cache.put(week, response)

                holder.swipeRefresh.post (object : Runnable {
                    override fun run() {
                        holder.swipeRefresh.isRefreshing = false
                    }
                })
            }

            // A failure leaves whatever the page shows, cached or empty, unchanged; only the
            // spinner stops.
            override fun fail(error: Exception) {
                AlmaLog.e(error)

                holder.swipeRefresh.post (object : Runnable {
                    override fun run() {
                        holder.swipeRefresh.isRefreshing = false
                    }
                })
            }
        })
    }

    /**
     * Particles are passed to the adapter even when there are none, so the rows of a previous week
     * are removed before the overlay is shown.
     */
    private fun handeUpdate(response: JSONObject, adapter: WeekAdapter, holder: ViewHolder) {
        val particles = response.getJSONObjectArray("calendar_particles")

        adapter.update(particles)

        if (particles.isEmpty()) {
            holder.lightPageFragment.visibility = View.VISIBLE
            holder.lightPageFragment.loadWidgets(this.activity, this.data.emptyWidgets)
        } else {
            holder.lightPageFragment.visibility = View.GONE
        }
    }
}

/*
 * Shows a range of calendar weeks as pages of an androidx PagerAdapter, each page listing the
 * particles of one week fetched as JSON. The widget's data supplies the week range (minWeek to
 * maxWeek), the link to request, labels for the current, next and previous week, and widgets to
 * show when a week has nothing in it. Positions map to week offsets through indexToWeek.
 * MyPagerAdapter fills each page from its own per-position storage, from content already loaded
 * for the link, or from a GET request with a week parameter. Item views from destroyed pages go
 * into a queue and are reused when later pages are drawn.
 */
package nl.brileto.designtest.classiwidgets

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import nl.brileto.designtest.LightPageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCalendarParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCalendarWidget
import nl.brileto.designtest.elements.FixedLineTextView
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.Queue
import org.jetbrains.anko.firstChild
import org.jetbrains.anko.forEachChild
import org.json.JSONObject

class ClassiCalendarWidget_back(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiCalendarWidget(obj)

    var current_page: Int = 0

    /**
     * Week offsets 0, 1 and -1 use the configured labels. Any other offset is shown as a date
     * range from the first day of that week to six days later, in short "dd MMM" form for headers
     * and the locale's medium date otherwise.
     */
    private fun weekToString(week_id: Int, for_header: Boolean): String = if (week_id == 0) {
        data.textWeekCurrent
    } else if (week_id == 1) {
        data.textWeekNext
    } else if (week_id == -1) {
        data.textWeekPrevious
    } else {
        // Starts from the first day of the current week in the default locale, then moves by whole
        // weeks: week_id 2 lands 14 days ahead.
        val monday = Calendar.getInstance()
        monday.set(Calendar.DAY_OF_WEEK, monday.firstDayOfWeek)
        monday.add(Calendar.DAY_OF_YEAR, 7 * week_id)

        // Uses the same start plus 7*(week_id+1)-1 days, which is six days after the first:
        // week_id 2 gives 20 days ahead, and week_id -3 gives -15 against -21.
        val sunday = Calendar.getInstance()
        sunday.set(Calendar.DAY_OF_WEEK, sunday.firstDayOfWeek)
        sunday.add(Calendar.DAY_OF_YEAR, 7 * (week_id+1) - 1)


        if (for_header) {
            val sdf = SimpleDateFormat("dd MMM", Locale.getDefault())

            "${sdf.format(monday.time)} - ${sdf.format(sunday.time)}"
        } else {
            val sdf = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM)

            "${sdf.format(monday.time)} - ${sdf.format(sunday.time)}"
        }
    }

    /**
     * Fills the two header labels for a page: the page's own week and its neighbour, one week
     * later when data.future is true and one earlier otherwise.
     */
    fun setHeaderTexts(v: View, position: Int) {
        val current_index = indexToWeek(position)
        val other_index = if (data.future) {
            current_index + 1
        } else {
            current_index - 1
        }

        val this_week_text = v.findViewById<FixedLineTextView>(R.id.this_week)
        this_week_text.text = if (current_index < data.minWeek) " - " else weekToString(current_index, true)

        val out_of_bounds_text = v.findViewById<FixedLineTextView>(R.id.next_week)
        // The neighbour label stays blank when that week is at or beyond maxWeek.
        out_of_bounds_text.text = if (other_index >= data.maxWeek) "" else weekToString(other_index, true)
    }

    override fun configureView(v: View) { }

    /**
     * Pages are keyed by the ScrollView returned from instantiateItem, which isViewFromObject
     * compares by identity.
     */
    inner class MyPagerAdapter(val person_scroll: ClassiCalendarWidget_back, val context: Context) : PagerAdapter() {
        fun drawView(day: StorageDay, holder: LinearLayout) {
            // Each particle gets its own item widget sharing this widget's delegate. A view popped
            // from view_cache is reused when there is one, otherwise one is inflated from the
            // item's layout, and configureView fills it either way.
            val viewable_items = day.particles.map { ClassiCalendarItemWidget(it.obj, this@ClassiCalendarWidget_back) }
            val views = viewable_items.map {
                val cached = view_cache.pop()
                it.delegate = this@ClassiCalendarWidget_back.delegate
                val v = cached ?: context.inflate(it.viewResourceIdentifier())
                it.configureView(v)
                v
            }

            views.forEach {
                holder.addView(it)
            }

            // A week with no particles shows the configured empty widgets instead.
            if (day.particles.isEmpty()) {
                emptyHolder(holder)
            }
        }

        private fun emptyHolder(holder: LinearLayout) {
            val page = LightPageFragment(context, null)
            holder.addView(page)

            // Loading the empty widgets needs the widget's activity. Without it the page stays
            // blank and an error is logged.
            val a = this@ClassiCalendarWidget_back.activity
            if (a != null) {
                page.loadWidgets(a, person_scroll.data.emptyWidgets)
            } else {
                AlmaLog.e(Exception("could not find activity for the empty holder of classi calendar widget"))
            }
        }

        override fun isViewFromObject(view: View, currentObject: Any): Boolean {
            return view === currentObject
        }

        /**
         * Page count is maxWeek minus minWeek: minWeek -4 and maxWeek 4 give 8 pages, positions 0
         * to 7, covering weeks -4 to 3.
         */
        override fun getCount(): Int {
            return 0 - person_scroll.data.minWeek + person_scroll.data.maxWeek
        }

        /**
         * Parsed weeks by page position, so a page revisited after destroyItem is redrawn without
         * a new request.
         */
        val storage = HashMap<Int, StorageDay>()

        /**
         * Detached item views saved by destroyItem and taken again by drawView.
         */
        val view_cache: Queue<View> = Queue()

        /**
         * Returns the page at once with a small indeterminate spinner. The spinner is removed when
         * content is drawn from storage, prefetched content or the network, and also when the
         * request fails, which leaves the page empty.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val t = System.currentTimeMillis()

            val holder = LinearLayout(context)

            holder.orientation = LinearLayout.VERTICAL
            val progressBar = ProgressBar(context, null, android.R.attr.progressBarStyleSmall)
            progressBar.isIndeterminate = true
            holder.addView(progressBar)

            // For position 4 with minWeek -4 this is week 0.
            val week = person_scroll.indexToWeek(position)
            val cache: StorageDay? = storage.get(position)

            AlmaLog.d("LOG1 " + (System.currentTimeMillis() - t))
            if (cache != null) {
                holder.removeView(progressBar)
                drawView(cache, holder)
            } else {
                // The current week may already have been loaded in advance; use it once and drop it
                val page = Async.getContent(person_scroll.data.link)?.jsonObject?.let { JSONObject(it) }
                if (person_scroll.indexToWeek(position) == 0 && page != null) {
                    Async.removeLink(person_scroll.data.link)

                    holder.removeView(progressBar)
                    val day = StorageDay(page)
                    drawView(day, holder)

                    storage.set(position, day)
                } else {
                    val post = FormData()
                    post["week"] = week.toString()
                    RestClient.defaultConnection.get(person_scroll.data.link, post, callback = object : RestClient.ResponseCallback {
                        // The result is also stored by position, so later instantiations of this
                        // page skip the request.
                        override fun success(response: JSONObject) {
                            holder.removeView(progressBar)

                            val day = StorageDay(response)
                            drawView(day, holder)

                            storage.set(position, day)
                        }

                        override fun fail(error: Exception) {
                            holder.removeView(progressBar)
                        }
                    })

                    AlmaLog.d("Loading page week: $week")
                }

            }

            // The holder is wrapped in a ScrollView so long weeks scroll vertically, and this
            // ScrollView is the object the pager tracks.
            val scrollView = ScrollView(context)
            scrollView.addView(holder)

            container.addView(scrollView)

            AlmaLog.d("LOG4 " + (System.currentTimeMillis() - t))
            return scrollView
        }

        /**
         * Undoes instantiateItem: the ScrollView's only child is the holder LinearLayout, and its
         * ConstraintLayout children are item views worth recycling.
         */
        override fun destroyItem(container: ViewGroup, position: Int, holderObject: Any) {
            if (holderObject is ViewGroup) {
                val scrollView = holderObject.firstChild { true } as LinearLayout

                // Keep item views for reuse by later pages
                scrollView.forEachChild {
                    if (it is ConstraintLayout) {
                        view_cache.push(it)
                    }
                }

                // Caps the cache at 30 views, popping any beyond that.
                while (view_cache.size() > 30) {
                    view_cache.pop()
                }

                // Detaching the children is needed before cached views can be added to another
                // holder, since a view can have only one parent.
                scrollView.removeAllViews()

                (container).removeView(holderObject)
            }
        }
    }

    /**
     * Position and week offset differ by minWeek, and weekToIndex is the inverse of indexToWeek.
     */
    fun indexToWeek(index: Int) = index + data.minWeek
    fun weekToIndex(index: Int) = index - data.minWeek

    /**
     * Parsed from the calendar_particles array of one week's response. The particle list may be
     * empty.
     */
    class StorageDay(jsonObject: JSONObject) {
        val particles = jsonObject.getJSONObjectArray("calendar_particles")
                .map { DataStructureClassiCalendarParticle(it) }

    }

    override fun viewResourceIdentifier() = R.layout.classi_calendar_widget

    private var adapter: MyPagerAdapter? = null
}

/*
 * Shows a horizontally paged calendar of weeks inside a widget, with a header that names the shown
 * week and its neighbour. Recycler positions (Index) map to week offsets from today (Week) by
 * shifting with data.minWeek. When data.future is false, the header reads positions in reverse
 * through invertNumber. configureView wires the recycler, snap helper and buttons, and keeps
 * current_page in step with scrolling. setHeaderTexts turns a position into labels, skipping
 * repeats through lastHeaderValue, and setRecyclerSize leaves room for a 60dp header.
 */
package nl.brileto.designtest.classiwidgets

import android.util.LruCache
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.classiCalendarWidget.YearScrollAdapter
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCalendarWidget
import nl.brileto.designtest.elements.FixedLineTextView
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.NestedScrollingParentRecyclerView
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.joda.time.DateTime
import org.json.JSONObject

class ClassiCalendarWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * Week offset relative to the current week: 0 is this week, 1 next, -1 previous.
     */
    data class Week(val week: Int) {
        fun add(number: Int): Week {
            return Week(this.week + number)
        }
    }

    /**
     * Position in the recycler's adapter; position 0 corresponds to data.minWeek.
     */
    data class Index(val index: Int) {
        fun add(number: Int): Index {
            return Index(this.index + number)
        }
    }

    /**
     * Holds up to 30 JSON objects keyed by Int and is handed to the adapter, so cached entries
     * outlive a rebind of the view.
     */
    val cache = LruCache<Int, JSONObject>(30)

    val data: DataStructureClassiCalendarWidget


    init {

        data = DataStructureClassiCalendarWidget(obj)

    }

    /**
     * Int.MAX_VALUE serves as "nothing written yet", so the first setHeaderTexts call always
     * writes.
     */
    var lastHeaderValue: Index = Index(Int.MAX_VALUE)
    var yearAdapter: YearScrollAdapter? = null

    /**
     * Mirrors a position across the range: with minWeek -10 and maxWeek 10, index 0 becomes 20 and
     * index 10 stays 10.
     */
    fun invertNumber(index: Index): Index {
        return Index(0 - data.minWeek + (data.maxWeek - index.index))
    }

    //Converting and inverting
    fun indexToWeek(index: Index): Week {
        // With minWeek -10, index 10 gives week 0, and weekToIndex below undoes this.
        return Week(index.index + data.minWeek)
    }

    fun weekToIndex(week: Week): Index {
        return Index(week.week - data.minWeek)
    }

    /**
     * Lives on the widget rather than the view, so a freshly bound view scrolls back to the last
     * page shown.
     */
    var current_page: Week = Week(0)

    override fun onReload() {
        yearAdapter?.notifyDataSetChanged()
    }

    override fun configureView(view: View) {
        // Reuses an existing adapter so its state and cache carry over between binds; activity
        // must already be set.
        yearAdapter = yearAdapter ?: YearScrollAdapter(data, activity!!, cache)
        yearAdapter?.delegate = delegate
        yearAdapter?.parent = parent
        val layoutManager: LinearLayoutManager = LinearLayoutManager(view.context)

        view.findViewById<LinearLayout>(R.id.header_style).setAppColor(AppColor.brandBackground(this))
        ViewCompat.setElevation(view.findViewById<LinearLayout>(R.id.header_style), view.context.convertDpToPixel(2F).toFloat())

        // Reset so the new view's header is written even if the page index did not change.
        lastHeaderValue = Index(Int.MAX_VALUE)

        val recycler = view.findViewById<NestedScrollingParentRecyclerView>(R.id.calendar_recycler)
        // Snapping makes a single week page settle in view after a fling.
        PagerSnapHelper().attachToRecyclerView(recycler)

        val valueToScrollTo = weekToIndex(current_page)

        setHeaderTexts(view, valueToScrollTo)

        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recycler.layoutManager = layoutManager
        recycler.direction = recycler.HORIZONTAL
        recycler.itemAnimator = DefaultItemAnimator()
        recycler.swapAdapter(yearAdapter, true)
        recycler.isNestedScrollingEnabled = false
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                layoutManager.findFirstVisibleItemPosition().let { position ->
                    if (position == RecyclerView.NO_POSITION) {
                        return
                    }

                    // Child 0 is the first attached child, the one findFirstVisibleItemPosition
                    // reported.
                    val first = layoutManager.getChildAt(0)

                    // Move one page further once the first child is scrolled more than halfway out
                    val offset: Int = if (first != null && -first.left > first.width / 2) {
                        1
                    } else {
                        0
                    }

                    // With a width of 1000 and left at -600 the offset is 1, so the following
                    // position counts as the current page.
                    current_page = indexToWeek(Index(position + offset))

                    // Posted so the header text changes after the scroll callback returns rather
                    // than during it.
                    view.post(object : Runnable {

                        override fun run() {
                            setHeaderTexts(view, weekToIndex(current_page))
                        }

                    })
                }


            }
        })

        view.findViewById<ImageHolder>(R.id.range_selector).setIcon("cl_calendar_2_1", 25, AppColor.textColor(this))
        view.findViewById<FrameLayout>(R.id.range_selector_holder).setRipple(AppColor.transparent(), AppColor.white())
        view.findViewById<FrameLayout>(R.id.range_selector_holder).setOnClickListener(ClassiCalendarWidgetConfigureViewClosure2(this, recycler, layoutManager))

        val color = AppColor.brandBackground(this)
        val colorBall = AppColor.white()
        view.findViewById<LinearLayout>(R.id.header_style).setAppColor(color)
        view.findViewById<View>(R.id.underline).setBackgroundColor(colorBall.toInt())

        view.findViewById<FrameLayout>(R.id.this_week_holder).setRipple(AppColor.transparent(), AppColor.white())
        view.findViewById<FixedLineTextView>(R.id.this_week).setTextColor(colorBall.toInt())

        view.findViewById<FrameLayout>(R.id.this_week_holder).setOnClickListener {
            recycler.stopScroll()

            // Week 0 maps to position -minWeek, the page for the current week.
            layoutManager.scrollToIndexPosition(weekToIndex(Week(0)))
        }

        view.findViewById<FrameLayout>(R.id.next_week_holder).setRipple(AppColor.transparent(), AppColor.white())
        view.findViewById<FixedLineTextView>(R.id.next_week).setTextColor(AppColor.textColor(this).toInt())

        view.findViewById<FrameLayout>(R.id.next_week_holder).setOnClickListener {
            recycler.stopScroll()

            // Uses the page tracked by the scroll listener, not the text shown in the header.
            val current = weekToIndex(current_page)

            layoutManager.scrollToIndexPosition(current.add(1))
        }


        // Posted so the jump runs once the recycler has its adapter and layout; stopScroll first
        // cancels any fling still running.
        recycler.post(object : Runnable {
            override fun run() {
                recycler.stopScroll()

                layoutManager.scrollToIndexPosition(valueToScrollTo)

                setHeaderTexts(view, valueToScrollTo)

            }
        })

    }

    fun LinearLayoutManager.scrollToIndexPosition(index: Index) {
        AlmaLog.d("Scroll to Position $index")
        // An offset of 0 aligns the page's left edge with the recycler's start.
        scrollToPositionWithOffset(index.index, 0)
    }

    /**
     * Offsets 0, 1 and -1 use the upper-cased texts from data. Other weeks show Monday to Sunday
     * of the week that many weeks from now: day and short month for headers, the locale's medium
     * date otherwise.
     */
    fun weekToString(week: Week, is_header: Boolean): String {
        return if (week.week == 0) {
            data.textWeekCurrent.toUpperCase()
        } else if (week.week == 1) {
            data.textWeekNext.toUpperCase()
        } else if (week.week == -1) {
            data.textWeekPrevious.toUpperCase()
        } else {
            // In Joda's ISO weeks, day 1 is Monday, so d2 is the following Sunday.
            val d = DateTime().plusWeeks(week.week).withDayOfWeek(1)
            val d2 = d.plusDays(6)

            if(is_header) {
                val f = SimpleDateFormat("dd MMM", Locale.getDefault())
                f.format(d.toCalendar(Locale.getDefault()).time) + " - " + f.format(d2.toCalendar(Locale.getDefault()).time)
            }
            else {
                val f = DateFormat.getDateInstance(DateFormat.MEDIUM)
                f.format(d.toCalendar(Locale.getDefault()).time) + " - " + f.format(d2.toCalendar(Locale.getDefault()).time)
            }

        }
    }

    fun setHeaderTexts(view: View, position_in_view_pager: Index) {
        // Scrolling posts the same position many times, and this check avoids rewriting identical
        // text.
        if (position_in_view_pager == lastHeaderValue) {
            return
        }
        lastHeaderValue = position_in_view_pager

        val start_date: Week
        val next_date: Week

        // When the calendar faces the past, positions run backwards, so invertNumber maps position
        // 0 to the latest week.
        if (!data.future) {
            start_date = indexToWeek(invertNumber(position_in_view_pager))
        } else {
            start_date = indexToWeek(position_in_view_pager)
        }

        // The second label shows the neighbouring week in the calendar's direction: the next week
        // ahead, or the previous one when not future.
        next_date = if (data.future) {
            start_date.add(1)
        } else {
            start_date.add(-1)
        }





        // Weeks outside the data range show " - " or an empty label instead of a date.
        view.findViewById<FixedLineTextView>(R.id.this_week).text = if (start_date.week < data.minWeek) " - " else weekToString(start_date, true)
        view.findViewById<FixedLineTextView>(R.id.next_week).text = if (next_date.week >= data.maxWeek) "" else weekToString(next_date, true)

        AlmaLog.d("Update Header to $position_in_view_pager  ${indexToWeek(position_in_view_pager)} ${view.findViewById<FixedLineTextView>(R.id.this_week).text}!!")

        view.findViewById<FixedLineTextView>(R.id.this_week).invalidate()
        view.findViewById<FixedLineTextView>(R.id.next_week).invalidate()
    }



    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)



        // Subtracts 60dp for the header so the recycler takes the rest of the given height.
        val header_size = view.context.convertDpToPixel(60F)

        view.findViewById<NestedScrollingParentRecyclerView>(R.id.calendar_recycler).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height - header_size)
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_calendar_widget
    }


}

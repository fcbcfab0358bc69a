/*
 * Builds a scrollable timetable grid from the widget JSON. Each entry of "rows" becomes a column
 * of timed values, drawn as coloured blocks over alternating grey stripes, with time labels on the
 * left and column titles on top. configureView sizes the columns from the display metrics and from
 * the start, end and block size in data. For each column, valuesToBlocks turns time ranges into
 * overlap-aware fractions, which createColumn converts to pixel margins. The left labels, top
 * titles and optional time line are moved by scroll listeners that subtract the scroll offset from
 * their margins; times are minute counts, since the labels split them into hours and minutes.
 */
package nl.brileto.designtest.eiwidgets

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat

import kotlinx.android.synthetic.main.ei_time_table_widget.view.*

import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiTimetableWidget
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.FullscreenWidget

import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class EiTimetableWidget(obj: JSONObject, parent: Node?): Widget(obj, parent), FullscreenWidget
{
    // Adds nothing to the inherited resize handling; the grid is sized in configureView from the
    // display metrics instead.
    override fun onFullscreenResize(width: Int, height: Int, view: View)
    {
        super.onFullscreenResize(width, height, view)
    }

    val obj: JSONObject = obj

    // Supplies start, end, timeBlockSize, visibleRows, enableLine and linePosition, all read from
    // the same JSON object.
    val data = DataStructureEiTimetableWidget(obj)

    override fun configureView(view: View)
    {
        // Hands the horizontal scroll view to the vertical scroll view's sv property before any
        // scroll listeners are attached.
        view.scrollview.sv = view.scrollHorizontal
        view.scrollview.overScrollMode = View.OVER_SCROLL_NEVER
        view.scrollHorizontal.overScrollMode = View.OVER_SCROLL_NEVER

        // If there is no activity, nothing is built and only an error is logged.
        activity?.let { a ->
            val horizontalBlocks = (data.start until data.end step data.timeBlockSize).toList()

            val metrics = DisplayMetrics()
            val windowManager = a.windowManager
            windowManager.defaultDisplay.getMetrics(metrics)

            // Clearing the holders first keeps a repeated configureView from stacking a second
            // copy of every view.
            view.day_holder.removeAllViews()
            view.header_top.removeAllViews()
            view.header_left.removeAllViews()

            // The return leaves configureView itself, so the run branch below does not log in this
            // case.
            if(cols.isEmpty())
            {
                Toast.makeText(a, "No columns found", Toast.LENGTH_LONG).show()
                return
            }

            val left = a.convertDpToPixel(50f)
            val right = a.convertDpToPixel(10f)
            val margin = horizontalMargin * cols.size

            // With fewer columns than visibleRows, the columns share the whole free width;
            // otherwise each column is sized so that exactly visibleRows fit on screen and the
            // rest are reached by horizontal scrolling.
            val dayWidth = if(cols.size < data.visibleRows)
            {
                (metrics.widthPixels - left - right - margin) / cols.size
            }
            else
            {
                ((metrics.widthPixels - left - right - margin).toDouble() / data.visibleRows).toInt()
            }
            // Integer division comes first, so each row gets a seventh of the screen height, e.g.
            // 1400 px tall and 10 rows gives 200 * 10 = 2000 px per column.
            val dayHeight = metrics.heightPixels / 7 * horizontalBlocks.size

            initHorizontalAxis(a, cols, dayWidth, view)

            //Header left
            initVerticalAxis(a, horizontalBlocks, dayHeight, view)

            for(day in cols)
            {
                val columnItems = valuesToBlocks(day.values)

                val daycolumn = RelativeLayout(a)

                // Stripes are added before the blocks so that later children, the blocks, draw
                // over them.
                addStripes(horizontalBlocks, a, dayHeight, daycolumn)

                createColumn(a, columnItems, dayWidth, dayHeight, daycolumn)

                // This right margin uses the same horizontalMargin as the title offsets, which
                // keeps each title above its column.
                with(LinearLayout.LayoutParams(dayWidth, dayHeight)){
                    rightMargin = horizontalMargin
                    view.day_holder.addView(daycolumn, this)
                }
            }
        } ?: run {
            // Reached only when activity is null.
            AlmaLog.e(Exception("Could not init blocks"))
        }

    }

    // Gap in pixels between columns; shared by the column layout and both header offset formulas.
    private val horizontalMargin = 20

    // Adds a grey band one row tall at every even row index, placed at that row's vertical
    // position.
    private fun addStripes(horizontalBlocks: List<Int>, a: Activity, testHeight: Int, daycolumn: RelativeLayout)
    {
        horizontalBlocks.forEachIndexed { index, i ->
            if(index % 2 == 0)
            {
                View(a).apply {
                    backgroundColor = blockColor.toInt()
                    with(RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, blockSizeInPixels(testHeight))){
                        leftMargin = 0
                        topMargin = timeToHeightPixels(i, testHeight)
                        daycolumn.addView(this@apply, this)
                    }
                }
            }
        }
    }

    // Turns a column's values into Blocks: col and span in lcm units across the width, and top and
    // height as fractions of data.end - data.start. Each value's maxOverlap is overwritten as a
    // side effect.
    private fun valuesToBlocks(columnItems: List<Value>): List<Block>
    {
        // A column without items has no blocks
        if(columnItems.isEmpty()) return emptyList()

        // Earliest and latest time of the timetable
        val start = data.start
        val end = data.end
        val span = end - start

        // Indexed by absolute minute from 0, not from data.start, so it has data.end slots.
        val timeLine = (0 until end).map { 0 }.toMutableList()

        // Count how many items cover each point of the timeline
        columnItems.forEach {
            (it.start until it.end).forEach {
                timeLine[it] += 1
            }
        }

        // Set overlaps to the highest count within the item's range
        columnItems.forEach {
            // An item whose start equals its end has an empty range, so it falls back to 1.
            it.maxOverlap = timeLine.subList(it.start, it.end).max() ?: 1
        }

        val maxOverlap = columnItems.map { it.maxOverlap }.max() ?: 1
        // The list is never empty here because of the early return, so the reduce inside lcm has
        // something to work on.
        val lcm = lcm(columnItems.map { it.maxOverlap }.distinct())
        // Unit width of one lane; e.g. overlaps {1, 2} give lcm 2, max 2, width 1.
        val width = lcm / maxOverlap

        // Sort for correct overlapping order
        val horizontalblocks = columnItems.sortedWith(EiTimetableWidgetValuesToBlocksInlinedSortedByClosure()).reversed()

        // An item's lane is the count of overlapping items placed before it in this order, so
        // changing the sort changes which block sits left.
        return horizontalblocks.mapIndexed { index, item ->
            val col = if(item.maxOverlap > 1) horizontalblocks.subList(0, index).filter { it.end > item.start && it.start < item.end }.size else 0
            // E.g. with lcm 2, a value with overlap 2 and one earlier overlapping item gets col 1
            // and span 1, while a lone value gets col 0 and span 2, the full width.
            Block(item, (col * width), lcm, lcm / item.maxOverlap, (item.start - start) / span.toFloat(), (item.end - item.start) / span.toFloat())
        }
    }

    // Euclid's algorithm, e.g. (4, 6) → (6, 4) → (4, 2) → (2, 0) returns 2.
    private fun gcd(a: Int, b: Int): Int {
        var aa = a; var bb = b
        while (bb != 0) {
            val temp = aa
            aa = bb
            bb = temp % bb
        }
        return aa
    }

    // E.g. 4 * 6 / gcd 2 = 12.
    private fun lcm(a: Int, b: Int): Int {
        return a * b / gcd(a, b)
    }

    // reduceRight throws on an empty list; valuesToBlocks only calls this with at least one value.
    private fun lcm(list: List<Int>): Int {
        return list.reduceRight { it, acc -> lcm(it, acc) }
    }

    // Adds one bold time label per row at the row's pixel offset and remembers each offset, so the
    // scroll listener can shift the labels with the content.
    private fun initVerticalAxis(a: Activity, horizontalBlocks: List<Int>, testHeight: Int, rootview: View)
    {
        val verticalAxis = mutableListOf<Pair<Int, TextView>>()

        horizontalBlocks.forEachIndexed { index, i ->
            TextView(a).apply {
                // Minutes split into hours and minutes; in 12-hour mode 810 becomes "01:30 pm".
                text = (i / 60).let { h ->
                    val m = i % 60
                    if(AppController.is24HourFormat)
                    {
                        "%02d:%02d".format(h, m)
                    }
                    else
                    {
                        if(h <= 12)
                        {
                            "%02d:%02d am".format(h, m)
                        }
                        else
                        {
                            "%02d:%02d pm".format(h%12, m)
                        }
                    }
                }
                gravity = Gravity.CENTER
                setTypeface(null, Typeface.BOLD)

                // Uses the same even-index rule and colour as addStripes, so label bands line up
                // with the column stripes.
                if(index % 2 == 0)
                {
                    backgroundColor = blockColor.toInt()
                }

                with(RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, blockSizeInPixels(testHeight))){
                    leftMargin = 0
                    val pos = timeToHeightPixels(i, testHeight)
                    topMargin = pos
                    bottomMargin = -250
                    rootview.header_left.addView(this@apply, this)
                    verticalAxis.add(Pair(pos, this@apply))
                }
            }
        }

        // Places the time line for an unscrolled view before any scroll event arrives.
        rootview.timeline.let {view ->
            updateTimeLine(view, testHeight, 0)

            rootview.scrollview.let { sv ->
                sv.onScrollWithFallback { _, y ->
                    updateTimeLine(rootview.timeline, testHeight, y)
                    verticalAxis.forEach { (top, view) ->
                        with(view.layoutParams as RelativeLayout.LayoutParams) {
                            // Each label keeps its recorded offset minus the vertical scroll, so
                            // it moves with the grid rows.
                            topMargin = top - y
                            view.layoutParams = this
                        }
                        view.invalidate()
                    }
                }
            }

        }
    }

    // Height of one row, e.g. 2000 * (60 / 600) = 200 px for start 480 and end 1080.
    private fun blockSizeInPixels(testHeight: Int): Int
    {
        var temp = testHeight * (data.timeBlockSize / (data.end.toFloat() - data.start))
        val dayBlockHeight = temp.toInt()
        return dayBlockHeight
    }

    // E.g. minute 540 with start 480, end 1080 and height 2000 gives 0.1 * 2000 = 200 px.
    private fun timeToHeightPixels(pos: Int, testHeight: Int): Int
    {
        return (timeToPercentage(pos) * testHeight).toInt()
    }

    private fun timeToPercentage(pos: Int): Float
    {
        return (pos - data.start.toFloat()) / (data.end - data.start.toFloat())
    }

    // Shows the line at linePosition, shifted by the scroll, and hides it when it is disabled or
    // has scrolled above the top.
    private fun updateTimeLine(timeline: View, testHeight: Int, scrollY: Int)
    {
        if(data.enableLine)
        {
            val tl = timeline.layoutParams as ConstraintLayout.LayoutParams
            val afterScroll = timeToHeightPixels(data.linePosition, testHeight) - scrollY
            if(afterScroll >= 0)
            {
                tl.topMargin = afterScroll
                timeline.layoutParams = tl
                timeline.visibility = View.VISIBLE
            }
            else
            {
                timeline.visibility = View.GONE
            }
        }
        else
        {
            timeline.visibility = View.GONE
        }
    }

    // Stripe colour shared by the column stripes and the alternating time labels.
    private val blockColor = AppColor("#f2f2f2")

    // Places one bold title per column and shifts all of them with the horizontal scroll; the
    // click handler gets the column, widget, activity, width and root view.
    private fun initHorizontalAxis(a: Activity, columns: List<Column>, dayWidth: Int, headerTopView: View)
    {
        val horizontalAxis = mutableListOf<TextView>()
        columns.forEachIndexed { index, day ->
            TextView(a).apply {
                text = day.title
                setTypeface(null ,Typeface.BOLD)
                gravity = Gravity.CENTER
                setOnClickListener(EiTimetableWidgetInitHorizontalAxisInlinedMapIndexedLambda1(day, this@EiTimetableWidget, a, dayWidth, headerTopView))
                with(RelativeLayout.LayoutParams(dayWidth, ViewGroup.LayoutParams.MATCH_PARENT)){
                    // Same step as the columns: column width plus the gap, times the index.
                    leftMargin = (horizontalMargin + dayWidth) * index
                    rightMargin = -250
                    topMargin = 0
                    headerTopView.header_top.addView(this@apply, this)
                    horizontalAxis.add(this@apply)
                }
            }
        }

        headerTopView.scrollHorizontal.onScrollWithFallback { x, _ ->
            horizontalAxis.forEachIndexed { index, it ->
                with(it.layoutParams as RelativeLayout.LayoutParams) {
                    // Recomputes from the index rather than the current margin, so repeated scroll
                    // events do not add up.
                    leftMargin = (dayWidth + horizontalMargin) * index - x
                    it.layoutParams = this
                }
            }
        }
    }

    // View.setOnScrollChangeListener exists only from API 23, so older devices fall back to the
    // view tree's scroll-changed listener, whose closure receives the scroll view itself.
    private fun HorizontalScrollView.onScrollWithFallback(onScroll: (x: Int, y: Int) -> Unit)
    {
        if(Build.VERSION.SDK_INT >= 23)
        {
            setOnScrollChangeListener(EiTimetableWidgetOnScrollWithFallbackClosure(onScroll))
        }
        else
        {
            viewTreeObserver.addOnScrollChangedListener(EiTimetableWidgetOnScrollWithFallbackClosure2(this, onScroll))
        }
    }

    // Same API 23 split as the horizontal variant, for the vertical scroll view.
    private fun ScrollView.onScrollWithFallback(onScroll: (x: Int, y: Int) -> Unit)
    {
        if(Build.VERSION.SDK_INT >= 23)
        {
            setOnScrollChangeListener(EiTimetableWidgetOnScrollWithFallbackClosure3(onScroll))
        }
        else
        {
            viewTreeObserver.addOnScrollChangedListener(EiTimetableWidgetOnScrollWithFallbackClosure4(this, onScroll))
        }
    }

    // Divides the column width into maxCols lanes; e.g. spans from the lcm-2 example give maxCols
    // 2, so lane width is dayWidth / 2 and overlapping pairs take half each.
    private fun createColumn(a: Activity, items: List<Block>, dayWidth: Int, dayHeight: Int, daycolumnBlocks: RelativeLayout)
    {
        val maxCols = items.map { it.span + it.col }.max() ?: 1

        val w = dayWidth / maxCols.toDouble()

        //Main blocks
        items.forEach { item ->
            daycolumnBlocks.addView(
                createBlockView(a, item),
                with(RelativeLayout.LayoutParams((item.span * w).toInt(), (item.height * dayHeight).toInt())) {
                    // Both margins scale the block's lane and time fractions to pixels within this
                    // column.
                    leftMargin = (item.col * w).toInt()
                    topMargin = (item.top * dayHeight).toInt()
                    this
                }
            )
        }
    }

    /**
     * The container for the whole block
     * contains two views:
     * a top view with fixed height and color based on data color
     * and a bottom view filling the remaining height, colored its data color with quarter alpha
     * and with a TextView centered inside, with its text set from the data
     */
    private fun createBlockView(a: Activity, block: Block): View
    {
        val container = LinearLayout(a)
        with(container) {
            // Values without a colour fall back to grey for both the strip and the tinted text
            // area.
            val activeColor = block.content.backgroundColor ?: AppColor.grey()
            backgroundColor = Color.WHITE
            orientation = LinearLayout.VERTICAL
            addView(View(a).apply {
                backgroundColor = activeColor.toInt()
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10))
            addView(AppCompatTextView(a).apply {
                // Text shrinks from 20 sp down to 10 sp in 1 sp steps to fit the block's size.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, 10, 20, 1, TypedValue.COMPLEX_UNIT_SP)
                backgroundColor = activeColor.quarterAlpha().toInt()
                text = block.content.title
                setTypeface(null, Typeface.BOLD)
                gravity = Gravity.CENTER
                ellipsize = TextUtils.TruncateAt.END
                setPadding(10, 10, 10, 10)
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            // Tapping anywhere on the block opens the value's link.
            setOnClickListener {
                openLink(block.content.link)
            }
        }
        return container
    }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View)
    {
        super.setRecyclerSize(width, height, before, after, view)
        // The whole container takes the height the recycler assigns, at full width.
        view.container.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
    }

    override fun viewResourceIdentifier(): Int
    {
        return R.layout.ei_time_table_widget
    }

    // Parsed at construction; getString and getInt throw JSONException when title, start or end is
    // missing.
    val cols = obj.getJSONObjectArray("rows").map {
        val link = it.optLink("link")
        Column(
            it.optColor("background_color"),
            title = it.getString("title"),
            link = link,
            values = it.getJSONObjectArray("values").map { value ->
                Value(
                    backgroundColor = value.optColor("background_color"),
                    title = value.getString("title"),
                    start = value.getInt("start"),
                    end = value.getInt("end"),
                    link = value.optLink("link")
                )
            }
        )
    }

    // One timetable column; only title and values feed the layout shown here.
    data class Column(
        val background: AppColor?,
        val title: String,
        val link: Link,
        val values: List<Value>)

    // A timed entry; maxOverlap is filled in by valuesToBlocks and defaults to 1.
    data class Value(
        val backgroundColor: AppColor?,
        val title: String,
        val start: Int,
        val end: Int,
        val link: Link,
        var maxOverlap: Int = 1)

    // Layout result: col and span in lanes out of max lanes, top and height as fractions of the
    // time range.
    data class Block(
        val content: Value,
        val col: Int,
        val max: Int,
        val span: Int,
        val top: Float,
        val height: Float)
}

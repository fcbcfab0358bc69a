/*
 * Builds a bar chart from the parsed widget data. It sets up zoom, highlighting, the legend and
 * both axes, then turns each series into a BarDataSet. With two or more sets the bars are placed
 * side by side per group; with one set (or none) it uses a plain single-bar layout. The shared
 * axis formatter reads the local `multiplier`. Because the closure captures that variable, the
 * group width assigned later in the grouped branch is the value that label lookups divide by.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.utils.ViewPortHandler
import java.text.NumberFormat
import kotlinx.android.synthetic.main.classi_grouped_bar_chart_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiGroupedBarChartWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Bar chart widget that shows one or more series of bars, grouped per x-axis label.
 */
class ClassiGroupedBarChartWidget @Throws(JSONException::class) constructor(val obj: JSONObject, parent: Node?) : Widget (obj, parent) {

    /**
     * Parsed once during construction and only read afterwards. It supplies the title, axis
     * prefix, postfix and groups, the series, and the initial scroll side.
     */
    val datastructure: DataStructureClassiGroupedBarChartWidget


    init {
        datastructure = DataStructureClassiGroupedBarChartWidget(obj)
    }

    override fun viewResourceIdentifier() = R.layout.classi_grouped_bar_chart_widget

    override fun configureView(view: View) {

        // Width of one group on the x axis, used to map axis values back to group labels
        var multiplier = 1f

        view.chart.setNoDataText("You need to provide data for the chart.")

        view.chart.description.text = datastructure.obj.optString("title", "")

        view.chart.setDragEnabled(true)
        view.chart.setPinchZoom(true)
        view.chart.isDoubleTapToZoomEnabled = true
        // Zooming is horizontal only, so the bar heights keep their scale.
        view.chart.setScaleYEnabled(false)
        view.chart.isScaleXEnabled = true

        view.chart.setHighlightFullBarEnabled(false)
        view.chart.setHighlightPerTapEnabled(false)


        // initialize axis formatters
        val valueFormatter = object : IValueFormatter {
            // Adds the y-axis prefix and postfix around a locale-formatted number with at most two
            // decimals. For example, 1234.567 with prefix "$" gives "$1,234.57" in an English
            // locale.
            override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                val prefix = datastructure.yAxis?.prefix ?: ""
                val postfix = datastructure.yAxis?.postfix ?: ""

                val format = NumberFormat.getInstance()
                format.setMaximumFractionDigits(2)
                return prefix + format.format(value.toDouble()) + postfix
            }
        }

        val xAxisFormatter = object : IAxisValueFormatter {
            override
            fun getFormattedValue(value: Float, base: AxisBase?): String? {

                var verticalLabel = ""
                // One formatter serves both axes. The axis type decides whether a number or a
                // group label is produced.
                if (base is YAxis) {
                    val prefix = datastructure.yAxis?.prefix ?: ""
                    val postfix = datastructure.yAxis?.postfix ?: ""
                    val format = NumberFormat.getInstance()
                    format.setMaximumFractionDigits(2)
                    verticalLabel = prefix + format.format(value.toDouble()) + postfix

                } else { //Is horizontal axis!
                    // Maps an x position to a group index by dividing by the group width. For
                    // example, with group width 0.7, the value 1.4 becomes index 2. Negative
                    // values clamp to 0 and large values clamp to the last group. With no groups
                    // the index is -1, getOrNull returns null, and the label is "??".
                    val index = max(0, (value / multiplier).roundToInt())
                    val in2 = min(index, (datastructure.xAxis?.groups?.size ?: 0)-1)
                    verticalLabel = datastructure.xAxis?.groups?.getOrNull(in2) ?: "??"
                }

                return verticalLabel
            }
        }



        val l = view.chart.legend
        l.isEnabled = true
        l.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT
        l.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        l.orientation = Legend.LegendOrientation.VERTICAL
        l.setDrawInside(true)
        l.yOffset = 10f
        l.xOffset = 10f
        l.yEntrySpace = 0f

        val xAxis = view.chart.xAxis
        xAxis.setDrawGridLines(true)
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setCenterAxisLabels(true)
        xAxis.setValueFormatter(xAxisFormatter)

        val leftAxis = view.chart.axisLeft
        leftAxis.spaceTop = 0.35f
        leftAxis.axisMinimum = 0f

        leftAxis.setDrawGridLines(false)
        leftAxis.spaceMin = 0f
        // The left axis shares the formatter, so it takes the YAxis branch with prefix and
        // postfix.
        leftAxis.valueFormatter = xAxisFormatter

        view.chart.axisRight.isEnabled = false

        //Create bars:
        val series = datastructure.values
        // The group count sets the label count and the x-axis range in both layouts.
        val groups = datastructure.xAxis?.groups?.size ?: 0

        val bardatasets:MutableList<BarDataSet> = ArrayList()

        for (serie in series) {
            val entry = ArrayList<BarEntry>()
            // Each bar's x is its index in the series, so bar i of every series belongs to group
            // i.
            serie.bars.forEachIndexed { index, value ->
                entry.add(BarEntry(index.toFloat(), value.toFloat()))
            }

            val bardataset = BarDataSet(entry, serie.title)
            val color = serie.color ?: AppColor.baseColor(this)
            bardataset.setColor(color.toInt())
            bardataset.valueTextSize = 10f

            bardatasets.add(bardataset)
        }

        // Grouping is used only when there are at least two series.
        if (bardatasets.size > 1) {
            val data = BarData()

            bardatasets.forEach {
                data.addDataSet(it)
            }
            view.chart.data = data
            val barWidth = 0.2f
            data.barWidth = barWidth
            val groupSpace = 0.05f
            xAxis.axisMinimum = 0f
            // In this library the group width is sets × (bar width + bar space) + group space. For
            // two sets that is 2 × (0.2 + 0.05) + 0.2 = 0.7.
            multiplier = data.getGroupWidth(barWidth, groupSpace)
            xAxis.granularity = multiplier
            xAxis.labelCount = groups
            // Gives each group one slot of the group width. For example, 3 groups × 0.7 = 2.1.
            xAxis.axisMaximum = 0f + multiplier * groups
            // At most 2.5 groups are visible at a time; the rest are reached by dragging.
            view.chart.setVisibleXRangeMaximum(multiplier*2.5f)

            data.setValueFormatter(valueFormatter)
            // Moves the entries so group i starts at i × multiplier. This matches the division
            // done in the x formatter.
            data.groupBars(0f, barWidth, groupSpace)
        } else {
            // With no series, no data is set, so the no-data text is shown.
            val firstSet = bardatasets.firstOrNull()
            if (firstSet != null) {
                val data = BarData(firstSet)

                xAxis.setDrawGridLines(false)
                xAxis.labelCount = groups
                xAxis.granularity = 1f
                xAxis.setCenterAxisLabels(false)
                val barWidth = 0.75f
                data.setBarWidth(barWidth)

                // Ends the axis half a bar after the last bar's centre. For example, 5 groups give
                // a maximum of 4.625, and the last bar spans 3.625 to 4.375.
                xAxis.axisMaximum = groups - barWidth * 0.5f
                // Shows at most 7.5 x units, about seven bars, before scrolling is needed.
                view.chart.setVisibleXRangeMaximum(7.5f)

                data.setValueFormatter(valueFormatter)
                data.setBarWidth(0.75f)
                view.chart.data = data

                view.chart.setFitBars(true)

                view.chart.invalidate()
            }

        }

        val easing = Easing.EasingOption.Linear
        // A 2 ms duration makes the animation finish almost at once.
        view.chart.animateX(2, easing)
        view.chart.animateY(2, easing)

        if (datastructure.initialScroll == "right") {
            // Moves the viewport past the last group so the chart opens scrolled to its right end.
            view.chart.moveViewTo((groups + 1f), 0f, YAxis.AxisDependency.RIGHT)
        }
        view.chart.invalidate()

    }
}

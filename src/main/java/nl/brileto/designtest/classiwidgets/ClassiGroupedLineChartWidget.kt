/*
 * Draws a grouped line chart from a JSON-backed data structure into this widget's layout.
 * configureView shows a no-data label when every group is empty. Otherwise it builds one line per
 * group, using each value's position as its x and the group's colour. It then sets up the chart's
 * axes, a five-point visible window, optional y-axis prefix and postfix text, and x labels from
 * the x-axis group names. It can also scroll to the last point at the start.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.Color
import android.view.View
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiGroupedLineChartWidget
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class ClassiGroupedLineChartWidget (val obj : JSONObject, parent: nl.brileto.designtest.structure.Node?) : Widget(obj, parent) {

    val datastructure = DataStructureClassiGroupedLineChartWidget(obj)
    override fun viewResourceIdentifier(): Int = R.layout.classi_grouped_line_chart_widget

    override fun configureView(view: View) {
        val groups = datastructure.values.map { it.values }
        // Counting the flattened values means groups that exist but hold no values still show the
        // no-data label.
        if (groups.flatten().count() == 0) {
            view.findViewById<TextView>(R.id.no_data).visibility = View.VISIBLE
        } else {
            view.findViewById<TextView>(R.id.no_data).visibility = View.GONE

            val dataSets = mutableListOf<LineDataSet>()

            datastructure.values.forEach { group ->
                val entries = group.values.mapIndexed { index, value ->
                    Entry(index.toFloat(), value.toFloat())
                }

                val dataSet = LineDataSet(entries, group.title)
                // A group without a colour falls back to red for both its line and its point
                // circles.
                dataSet.color = group.color?.toInt() ?: Color.RED
                dataSet.setCircleColor(group.color?.toInt() ?: Color.RED)
                dataSet.valueTextSize = 10f
                dataSets.add(dataSet)

            }

            view.findViewById<LineChart>(R.id.chart).apply {

                description.text = ""

                val lineData = LineData()

                dataSets.forEach { dataSet ->
                    lineData.addDataSet(dataSet)
                }

                data = lineData

                // X values are indices, so the last one is the longest group's size minus one;
                // groups of 3 and 7 values give an axis maximum of 6.
                xAxis.axisMaximum = (groups.map { it.size }.maxOrNull() ?: 1 ) - 1f

                // With more than five points the chart shows a 5.5-unit window and scrolls
                // horizontally; five or fewer fit without scrolling.
                if (groups.map { it.size }.maxOrNull() ?: 1  > 5) {
                    setVisibleXRangeMaximum(5.5f)
                }

                // Configure Y-axis
                val leftAxis = axisLeft
                leftAxis.setDrawGridLines(false)
                leftAxis.spaceMin = 0f
                // The maximum is only fixed when the JSON has a "max" key; otherwise the chart
                // scales the axis itself.
                datastructure.yAxis?.takeIf { it.obj.has("max") }?.let { leftAxis.axisMaximum = it.max.toFloat() }


                datastructure.yAxis?.let {
                    // The formatter is only installed when a prefix or postfix is set, so plain
                    // axes keep the chart's own number formatting.
                    if (!it.prefix.isNullOrEmpty() || !it.postfix.isNullOrEmpty()) {
                        leftAxis.valueFormatter = object : IAxisValueFormatter {
                            override fun getFormattedValue(
                                value: Float,
                                axis: AxisBase?
                            ): String {
                                return "${datastructure.yAxis?.prefix}${value}${datastructure.yAxis?.postfix}"
                            }
                        }
                    }
                }

                val rightAxis = axisRight
                rightAxis.setDrawGridLines(false)
                rightAxis.isEnabled = false

                // Configure X-axis
                val xAxis = xAxis
                xAxis.spaceMin = 0.0f
                xAxis.setDrawGridLines(false)
                xAxis.position = XAxis.XAxisPosition.BOTTOM
                // A granularity of 1 keeps labels on whole indices, so each one matches an x-axis
                // group name.
                xAxis.granularity = 1f

                xAxis.valueFormatter =
                    object : IAxisValueFormatter {
                        override fun getFormattedValue(
                            value: Float,
                            axis: AxisBase?
                        ): String {
                            // The value is rounded to the nearest index, so 2.4 shows the third
                            // group name; an index with no name, or no x-axis groups at all, gives
                            // an empty label.
                            return datastructure.xAxis?.groups?.getOrNull(Math.round(value.toDouble()).toInt()) ?: ""
                        }
                    }


                if (datastructure.initialScroll == "right") {
                    // Scrolls to the last index of the longest data set; with 10 values the view
                    // moves to x 9.
                    moveViewTo(dataSets.map { it.values.size }.maxOrNull()?.minus(1)?.toFloat() ?: 1f, 0f, YAxis.AxisDependency.RIGHT)
                }

                // Redraws the chart so the new data and axis settings take effect.
                invalidate()
            }
        }
    }
}

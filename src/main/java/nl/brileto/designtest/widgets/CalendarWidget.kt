/*
 * Parses a calendar description from JSON into previous/next links, a title, a leading-blank count
 * and a list of day items, then draws them as a seven-column grid. The constructor reads
 * everything once. configureView wires the two navigation labels and rebuilds the grid. It joins
 * weekday headers, leading blanks, the parsed items and trailing blanks into one array of nullable
 * cells, then cuts that array into rows of seven. A null cell is drawn as an invisible placeholder
 * so the columns stay aligned.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class CalendarWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val nextTitle: String
    val nextLink: Link
    val previousTitle: String
    val previousLink: Link
    val title: String
    val firstDayOffset: Int
    val items: List<Item>

    override fun viewResourceIdentifier() = R.layout.calendar_widget

    /**
     * One calendar cell parsed from JSON. Missing colours default to a white background and grey
     * text, and Color.parseColor throws IllegalArgumentException on a colour string it cannot
     * parse.
     */
    class Item(obj: JSONObject) {
        val title: String
        val style: String
        val backgroundColor: Int
        val textColor: Int
        val link: Link

        init {
            this.title = obj.getStringWithDefault("title", "")
            this.style = obj.getStringWithDefault("style", "")
            this.backgroundColor = Color.parseColor(obj.getStringWithDefault("background_colour", "#ffffff"))
            this.textColor = Color.parseColor(obj.getStringWithDefault("text_colour", "#a0a0a0"))
            this.link = obj.optLink("link")
        }
    }

    init {
        // getJSONObject throws JSONException when next, previous or title is absent, so those
        // three objects are required even though their name and link fields have defaults.
        this.nextTitle = obj.getJSONObject("next").getStringWithDefault("name", "Next")
        this.nextLink = obj.getJSONObject("next").optLink("link")
        this.previousTitle = obj.getJSONObject("previous").getStringWithDefault("name", "Previous")
        this.previousLink = obj.getJSONObject("previous").optLink("link")
        this.title = obj.getJSONObject("title").getStringWithDefault("name", "???")
        this.firstDayOffset = obj.optInt("first_day_of_week", 0)
        this.items = obj.getJSONObjectArray("calendar_items").map {
            CalendarWidget.Item(it)
        }
    }

    override fun configureView(view: View) {
        // Shared setup for the previous and next labels: makes them visible, colours them with the
        // base colour and opens the given link on tap.
        val configureButton = {id: Int, title: String, link: Link? ->
            val tv = view.findByIdAndType<TextView>(id)
            tv.visibility = View.VISIBLE
            tv.text = title
            tv.setTextColor(this.colorWithName(Colors.BaseColor).toInt())
            tv.setOnClickListener {
                openLink(link)
            }
        }

        configureButton(R.id.previousLabel, this.previousTitle, this.previousLink)
        configureButton(R.id.nextLabel, this.nextTitle, this.nextLink)
        view.configureLabel(nl.eventinsight.app708.R.id.titleLabel, this.title, colorWithName(Colors.TextColor).toInt())
        val containerLayout = view.findViewById<LinearLayout>(R.id.containerLayout)

        // Clears rows left by an earlier call, so configuring the same view again does not stack a
        // second grid.
        containerLayout.removeAllViews()

        // First add empty items so the first day of the month falls on the first position
        val offset = firstDayOffset % 7
        // Kotlin's % keeps the sign, so a negative first_day_of_week gives a negative size and
        // arrayOfNulls throws. Values of 7 or more wrap, for example 9 becomes 2.
        val offsetItems = arrayOfNulls<Item>(offset)

        val locale = Locale.getDefault()
        val symbols = DateFormatSymbols(locale)
        val calendar = Calendar.getInstance(locale)
        calendar.firstDayOfWeek

        val shortNames = symbols.shortWeekdays.filter { it.isNotEmpty() }
        var dayItems = (0 until 7).map {
            var obj = JSONObject()
            // Java's shortWeekdays has an empty entry first and then Sunday through Saturday, so
            // after the filter index 0 is Sunday. (it + 8) % 7 equals (it + 1) % 7, so header 0 is
            // Monday and header 6 wraps to Sunday.
            obj.put("title", shortNames[(it + 8) % shortNames.size])
            obj.put("style", "bold")
            Item(obj)
        }

        // Cells are ordered headers, then leading blanks, then parsed items, with null standing
        // for a blank cell.
        var items = dayItems.toTypedArray<Item?>() + offsetItems + this.items

        // Then add empty items at the end so the last day of the month falls on the last position
        val len = (7 - (items.size % 7)) % 7
        val emptyFillers = arrayOfNulls<Item>(len)

        items = items + emptyFillers

        items.asSequence().batch(7).forEach { rowItems ->
            val row = LinearLayout(view.context)
            row.orientation = LinearLayout.HORIZONTAL
            // A weight sum of 7, with weight 1.0 on each cell, gives every cell one seventh of the
            // row.
            row.weightSum = 7.0f
            row.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            containerLayout.addView(row)

            rowItems.forEach { item ->
                val inflatedView = activity!!.inflate(R.layout.calendar_widget_item, null)
                inflatedView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
                val circleView = inflatedView.findByIdAndType<TextView>(R.id.circleView)

                if (item != null) {
                    circleView.visibility = View.VISIBLE
                    circleView.text = item.title

                    if (item.style == "bold") {
                        circleView.setTypeface(null, Typeface.BOLD)
                    }

                    circleView.setOnClickListener {
                        openLink(item.link)
                    }

                    // The oval background is applied only from Jelly Bean on. Earlier versions
                    // instead use the background colour as the text colour, so the cell still
                    // shows its colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        val shape = ShapeDrawable(OvalShape())
                        shape.paint.color = item.backgroundColor
                        circleView.setTextColor(item.textColor)
                        circleView.background = shape
                    } else {
                        circleView.setTextColor(item.backgroundColor)
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the blank cell's width, which holds the
                    // following cells in their weekday columns.
                    circleView.visibility = View.INVISIBLE
                }

                row.addView(inflatedView)
            }
        }
    }
}

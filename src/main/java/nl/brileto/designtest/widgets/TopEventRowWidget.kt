/*
 * Builds a horizontal row of event cards from the "events" JSON array. The array is parsed into
 * Event values once, when the widget is constructed. Each call to setRecyclerSize clears the
 * LinearLayout with id courses and inflates one card per event, sizing it from the width passed
 * in. Tapping a card passes that event's link to openLink. configureView is empty, so the passed
 * view must already contain the courses layout when setRecyclerSize runs.
 */
package nl.brileto.designtest.widgets

import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

/** An element of a RecyclerView displaying a banner with scrollable content */
class TopEventRowWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent){
    /**
     * Parsed once at construction, so later size calls reuse the same list; an entry with missing
     * text fields still yields an Event with empty strings.
     */
    private val events =  obj.getJSONObjectArray("events").map { Event.fromJSON(it) }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)
        // Each card takes 35% of the row width; for example, a width of 1080 gives itemWidth
        // 378.0, which is truncated to 378 px below.
        val ratio = 0.35
        val itemWidth = width * ratio

        val layout = view.findViewById<LinearLayout>(R.id.courses)
        // Clearing first keeps repeated size calls from stacking a second copy of every card.
        layout.removeAllViews()
        for (event in events) {
            val child = view.context.inflate(R.layout.top_event_particle)
            child.findViewById<ImageHolder>(R.id.image).placeholder = R.drawable.placeholder
            child.findViewById<ImageHolder>(R.id.image).errorFallback = R.drawable.placeholder
            child.findViewById<ImageHolder>(R.id.image).isSquare = true
            child.findViewById<ImageHolder>(R.id.image).setScaleType(ImageView.ScaleType.CENTER_CROP)
            child.findViewById<ImageHolder>(R.id.image).setImage(event.image)
            child.findViewById<TextView>(R.id.title).text = event.title
            child.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
            child.findViewById<TextView>(R.id.title).setTypeface(null, Typeface.BOLD)
            child.findViewById<TextView>(R.id.time).text = event.timeText
            child.findViewById<TextView>(R.id.time).setTextColor(AppColor.textColor(this).toInt())

            // The lambda captures the loop's event, so each card opens its own link rather than
            // the last one's.
            child.setOnClickListener {
                this.openLink(event.link)
            }

            // The same truncated size makes the image square and sets the card's width, so image
            // and text column line up.
            val size = itemWidth.toInt()
            val layoutParams = LinearLayout.LayoutParams(size, size)
            child.findViewById<ImageHolder>(R.id.image).layoutParams = layoutParams

            val layoutParams2 = LinearLayout.LayoutParams(
                size,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Spacing sits on the right and vertically only, so the first card starts flush with
            // the row's left edge.
            layoutParams2.leftMargin = view.context.convertDpToPixel(0f)
            layoutParams2.rightMargin = view.context.convertDpToPixel(10f)
            layoutParams2.topMargin = view.context.convertDpToPixel(10f)
            layoutParams2.bottomMargin = view.context.convertDpToPixel(10f)
            child.layoutParams = layoutParams2

            layout.addView(child)
        }
    }

    /**
     * Holds the values read from one JSON entry; title, time_text and image default to empty
     * strings when absent.
     */
    data class Event(
        val title: String,
        val timeText: String,
        val link: Link,
        val image: String
    ){

        companion object {
            fun fromJSON(jsonObject: JSONObject): Event{
                return Event(
                    jsonObject.getStringWithDefault("title", ""),
                    jsonObject.getStringWithDefault("time_text", ""),
                    jsonObject.optLink("link"),
                    jsonObject.getStringWithDefault("image", "")
                )
            }
        }
    }

    /**
     * Left empty because card content depends on the recycler width, which only setRecyclerSize
     * receives.
     */
    override fun configureView(view: View) {
    }

    override fun separator_default(): Boolean {
        return false
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.alm_top_event_scroll_widget
    }
}

/*
 * Builds a horizontal row of square, colored tiles from the "icons" JSON array, each showing a
 * named icon or an image plus a title. Entries are parsed once at construction. Each
 * setRecyclerSize call clears the courses layout and rebuilds every tile. Tile size comes from the
 * passed width minus a fixed 40 dp and a ratio that depends on how many tiles there are. Colors
 * come from an optional per-entry style object, with app-wide fallbacks, and a tap passes the
 * entry's link to openLink.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

/** An element of a RecyclerView displaying a banner with scrollable content */
class TopIconRowWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent){
    private val events =  obj.getJSONObjectArray("icons").map { Event.fromJSON(it) }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)
        val availableWidth = width - view.context.convertDpToPixel(40f)
        // With up to three tiles each gets a third of the available width; with more, each gets
        // 30%. For example, if 40 dp converts to 120 px and the width is 1080, the available width
        // is 960, giving 320 px tiles for three entries and 288 px for four.
        val ratio = if (events.size <= 3) 0.33334 else 0.3
        val targetWidth = availableWidth * ratio

        val layout = view.findViewById<LinearLayout>(R.id.courses)
        layout.removeAllViews()
        for (event in events) {
            val child = view.context.inflate(R.layout.top_icon_particle)
            child.findViewById<ImageHolder>(R.id.icon).isSquare = true
            child.findViewById<ImageHolder>(R.id.icon).setScaleType(ImageView.ScaleType.CENTER_CROP)
            // A non-blank icon name wins; the image string is used only when icon is empty or
            // whitespace.
            if (event.icon.isNotBlank()) {
                child.findViewById<ImageHolder>(R.id.icon).setIcon(event.icon, 50, event.textColor ?: AppColor.white())
            } else {
                child.findViewById<ImageHolder>(R.id.icon).setImage(event.image)
            }
            child.findViewById<TextView>(R.id.title).text = event.title
            // The same fallback as the icon tint keeps title and icon the same color when the
            // style has no text color.
            child.findViewById<TextView>(R.id.title).setTextColor((event.textColor ?: AppColor.white()).toInt())

            child.setOnClickListener {
                this.openLink(event.link)
            }

            // A tile without its own background color uses the widget's base color.
            val bgColor = event.backgroundColor ?: AppColor.baseColor(this)
            child.setRoundedBackground(bgColor, null, 1, 20f)

            val size = targetWidth.toInt()
            // The icon side is a third of the tile side, e.g. 320 / 3 = 106 px by integer
            // division.
            val iconSize = size / 3
            // The icon's existing params are changed and then reassigned, because setting
            // layoutParams makes the view lay itself out again with the new size.
            val iconLayoutParams = child.findViewById<ImageHolder>(R.id.icon).layoutParams
            iconLayoutParams.width = iconSize
            iconLayoutParams.height = iconSize
            child.findViewById<ImageHolder>(R.id.icon).layoutParams = iconLayoutParams

            val layoutParams2 = LinearLayout.LayoutParams(
                size,
                size
            )
            // The margin is on the left here, unlike the event row, so the last tile ends flush
            // with the row's right edge.
            layoutParams2.leftMargin = view.context.convertDpToPixel(10f)
            layoutParams2.rightMargin = view.context.convertDpToPixel(0f)
            layoutParams2.topMargin = view.context.convertDpToPixel(10f)
            layoutParams2.bottomMargin = view.context.convertDpToPixel(10f)
            child.layoutParams = layoutParams2

            layout.addView(child)
        }
    }

    /**
     * Both colors are null when the entry has no style object, which triggers the fallbacks in
     * setRecyclerSize.
     */
    data class Event(
        val backgroundColor: AppColor?,
        val textColor: AppColor?,
        val title: String,
        val icon: String,
        val link: Link,
        val image: String
    ){

        companion object {
            fun fromJSON(jsonObject: JSONObject): Event{
                return Event(
                    jsonObject.optJSONObject("style")?.optColor("background"),
                    jsonObject.optJSONObject("style")?.optColor("text"),
                    jsonObject.getStringWithDefault("title", ""),
                    jsonObject.getStringWithDefault("icon", ""),
                    jsonObject.optLink("link"),
                    jsonObject.getStringWithDefault("image", "")
                )
            }
        }
    }

    /**
     * Left empty because tiles can only be sized once setRecyclerSize supplies the width.
     */
    override fun configureView(view: View) {
    }

    override fun separator_default(): Boolean {
        return false
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.alm_top_icon_scroll_widget
    }
}

/*
 * Builds a grid of stamp tiles from the JSON "items" array, five tiles to a row. Each item becomes
 * a Stamps value holding its optional color pair, day, month and link. configureView inflates one
 * tile per stamp, colors it, sends its clicks to openLink and stacks the tiles in horizontal rows
 * inside the stamp_overview container. The widget-level colors apply only when a stamp lacks its
 * own pair, and each color choice alternates by position.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class StampCardOverview(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * Order is kept from the JSON array, because each stamp's index decides both its color parity
     * and its row.
     */
    val items: List<StampCardOverview.Stamps> = obj.getJSONObjectArray("items").map{ Stamps(it) }

    val highlight: AppColor       = obj.optColor("highlight", AppColor("#fad1a9"))
    val lowlight: AppColor        = obj.optColor("lowlight", AppColor("#fce9d4"))
    val highlight_shadow: AppColor = obj.optColor("highlight_shadow", AppColor("#fad1a9"))
    val lowlight_shadow: AppColor = obj.optColor("lowlight_shadow", AppColor("#fce9d4"))

    override fun viewResourceIdentifier(): Int {
        return R.layout.stamp_card_overview
    }

    override fun configureView(view: View) {

        // Clears rows added by an earlier configuration of this view, so configuring again does
        // not stack a second set of tiles.
        view.findViewById<LinearLayout>(R.id.stamp_overview).removeAllViews()


        val views = ArrayList<View>()

        for((index,item)in items.withIndex()) {
            // The tile is inflated without a parent, so the layout params set further down replace
            // any from the element's XML root.
            val inflatedView = LayoutInflater.from(view.context).inflate(R.layout.stamp_card_overview_element, null)
            val link = item.link

           // A stamp's own colors win only when both are present; otherwise an empty day and month
           // takes the lowlight pair. Even indices get the first color and odd ones the shadow, so
           // index 3 with its own colors gets background_color_shadow.
           val color = when {
               item.background_color != null && item.background_color_shadow != null -> if(index % 2 == 0) item.background_color else item.background_color_shadow
               item.day.isEmpty() && item.month.isEmpty() -> if(index % 2 == 0) lowlight else lowlight_shadow
               else -> if(index % 2 == 0) highlight else highlight_shadow
           }

            // The minus sign shows when either field is blank, whitespace included, while the
            // color choice above tests for strictly empty strings.
            if(!item.day.isBlank() && !item.month.isBlank())
                inflatedView.findViewById<View>(R.id.minsign).visibility =  View.GONE
            else
                inflatedView.findViewById<View>(R.id.minsign).visibility =  View.VISIBLE

            inflatedView.findViewById<TextView>(R.id.day).text =  item.day
            inflatedView.findViewById<TextView>(R.id.day).setTextColor(Color.WHITE)
            inflatedView.findViewById<TextView>(R.id.month).text =  item.month
            inflatedView.findViewById<TextView>(R.id.month).setTextColor(Color.WHITE)

            inflatedView.setBackgroundColor(color.toInt())

            inflatedView.setOnClickListener {
                openLink(link)
            }

            val buttonLayoutParams = LinearLayout.LayoutParams(
                    0 ,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            buttonLayoutParams.weight = 1f
            inflatedView.layoutParams = buttonLayoutParams

            views.add(inflatedView)
        }


        // Lay the stamps out in horizontal rows of five
        views.mapIndexed{ i, v -> Pair(i, v) }.groupBy{ it.first / 5 }.forEach{ entry ->
            val layout = LinearLayout(activity)
            // The sum stays 5 even for a short last row: with 7 stamps the second row holds 2
            // tiles, each a fifth wide, leaving three fifths empty.
            layout.weightSum = 5f
            layout.orientation = LinearLayout.HORIZONTAL

            entry.value.forEach { layout.addView(it.second) }

            view.findViewById<LinearLayout>(R.id.stamp_overview).addView(layout)
        }

    }
    data class Stamps(val obj: JSONObject){

        val background_color: AppColor?        = obj.optColor("background_color")
        val background_color_shadow: AppColor? = obj.optColor("background_color_shadow")
        /**
         * isNull is true both for a missing key and for a JSON null, so either one yields an empty
         * string.
         */
        val month: String            = if (obj.isNull("month")) "" else  obj.getStringWithDefault("month", "")
        val day: String              = if (obj.isNull("day")) "" else  obj.getStringWithDefault("day", "")
        val link: Link               = obj.optLink("link")
    }

}

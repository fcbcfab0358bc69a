/*
 * Builds a bar of coloured, clickable segments from JSON. The constructor parses every entry of
 * "items" into a DistributionWidgetData. configureView then turns each item, in list order, into a
 * LinearLayout holding a centred TextView and appends it to the distribution_holder layout, adding
 * new segments on every call.
 */
package nl.brileto.designtest.widgets

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.dpToPix
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.extensions.setPercentageWidth
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class DistributionBarWidget(val obj: JSONObject, parent: Node?) :
    Widget(obj, parent) {
    val items = obj.getJSONObjectArray("items").map { DistributionWidgetData(it) }
    /**
     * All segments share this one text colour; each item's own colour sets only its background.
     */
    val text_colors = obj.optColor("item_colors", AppColor(-1))

    data class DistributionWidgetData(val obj: JSONObject) {
        val text = obj.getStringWithDefault("text", "testText")
        // getString throws JSONException when "size" is absent, so every item needs that key.
        val size = obj.getString("size").saveTransformToInt(1)
        val link = obj.optLink("link")
        val color = obj.optColor("color", AppColor("#ff0000"))
    }

    override fun configureView(view: View) {
        for (item in items) {
            preloadLink(item.link)
            val text = TextView(view.context)
            text.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            text.text = item.text
            text.setTextColor(text_colors.toInt())
            text.gravity = Gravity.CENTER

            val container = LinearLayout(view.context)
            container.setPercentageWidth(item.size)
            // The layout params read here are the ones setPercentageWidth left on the container.
            // Only their height is changed, then they are assigned back so the change takes
            // effect.
            val params = container.layoutParams
            // Without an activity the height falls back to 200 pixels instead of 35dp.
            params.height = activity?.dpToPix(35f) ?: 200
            container.layoutParams = params
            container.addView(text)

            container.setBackgroundColor(item.color.toInt())
            container.setOnClickListener {
                openLink(item.link)
            }

            view.findViewById<LinearLayout>(R.id.distribution_holder).addView(container)
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.distribution_bar_widget
    }
}

/*
 * Builds a grid of tappable link buttons from the "buttons" JSON array, three per row. The
 * constructor parses each entry into a Button once. configureView rebuilds the LinearLayout from
 * that list on every call, adding one horizontal row per group and padding short rows with blank
 * cells. setRecyclerSize stretches the view to fill the height left below the widgets before it,
 * with a floor tied to the width.
 */
package nl.brileto.designtest.widgets

import android.widget.LinearLayout
import android.widget.TextView
import android.view.View
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.SquareHolder
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.setColoredPillButton
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

/**
 * Widget to display a grid of link buttons, three per row
 */
class GuestWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    /**
     * Holds one parsed entry; icon wins over image when both are set, and an entry with neither
     * shows only its name.
     */
    class Button(obj: JSONObject) {
        val icon = obj.getStringWithDefault("icon", "")
        val image = obj.getStringWithDefault("image", "")
        val name = obj.getStringWithDefault("name", "???")
        val link = obj.optLink("link")
    }

    override fun viewResourceIdentifier() = R.layout.guest_widget

    val buttons = obj.getJSONObjectArray("buttons").map { Button(it) }

    override fun configureView(view: View) {
        with (view as LinearLayout) {
            // Clearing first keeps a repeated call from stacking a second grid under the old rows.
            removeAllViews()

            for (row in buttons.asSequence().batch(3)) {
                val viewRow = LinearLayout(context)
                viewRow.orientation = LinearLayout.HORIZONTAL
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the full width and
                // grows to its tallest item.
                viewRow.layoutParams = LinearLayout.LayoutParams(-1, -2).apply { setMargins(10, 10, 10, 0) }
                // With a sum of 3 and each cell weighted 1, every cell gets one third of the row,
                // whether it holds a button or padding.
                viewRow.weightSum = 3f
                addView(viewRow)

                for (button in row) {
                    preloadLink(button.link)

                    val item = context.inflate(R.layout.guest_widget_element)
                    item.layoutParams = LinearLayout.LayoutParams(-1, -2, 1f).apply { setMargins(10, 10, 10, 0) }

                    if (button.icon.isNotEmpty()) {
                        item.findViewById<ImageHolder>(R.id.image).setIcon(button.icon, 40, AppColor.highlightColor(this@GuestWidget))
                    } else if (button.image.isNotEmpty()) {
                        item.findViewById<ImageHolder>(R.id.image).setImage(button.image, AppColor.highlightColor(this@GuestWidget).toInt())
                    }

                    item.findViewById<TextView>(R.id.text).text = button.name

                    item.findViewById<SquareHolder>(R.id.holder).setColoredPillButton(AppColor.baseColor(this@GuestWidget), AppColor.highlightColor(this@GuestWidget), 20f)
                    item.findViewById<SquareHolder>(R.id.holder).setOnClickListener { openLink(button.link) }
                    viewRow.addView(item)
                }

                // Pad incomplete rows so the buttons keep their width
                for (i in 0 until (3 - row.size)) {
                    // For example, seven buttons give rows of 3, 3 and 1, so the last row gets two
                    // empty cells and its single button stays one third wide.
                    val emptyView = LinearLayout(context)
                    emptyView.layoutParams = LinearLayout.LayoutParams(-1, -2, 1f)
                    viewRow.addView(emptyView)
                }
            }
        }
    }

    /**
     * Example: width 1000, height 1500 and 600 px used above give max(700, 900) = 900; with 1000
     * px used it gives max(700, 500) = 700. Earlier widgets with a null view add nothing.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        // Find total view height required above us
        val usedHeight = before.map { it.view?.height }.filterNotNull().sum()

        // The new height is the remaining height, but at least 70% of the width
        val newHeight = Math.max((width * 0.7).toInt(), height - usedHeight)

        view.layoutParamsSetSize(width, newHeight)
    }
}

/*
 * Renders the widget's items as a grid two columns wide. Each item becomes an inflated element
 * with a styled title and subtitle, an image and a click that opens the item's link. The elements
 * are grouped by batch(2), and each group becomes a horizontal LinearLayout row with weightSum 2,
 * so every element takes half the row.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiItemBlockWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

/**
 * Displays items in a grid.
 */
class EiItemBlockWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiItemBlockWidget(obj)
    override fun configureView(view: View) {
        // Clearing first keeps repeated configureView calls from stacking duplicate rows.
        view.findViewById<LinearLayout>(R.id.items).removeAllViews()
        // map is eager, so every element is inflated and every link preloaded before any row is
        // added.
        for (item in data.items.map { item ->
            preloadLink(item.link)
            view.context.inflate(R.layout.ei_item_block_widget_element).apply {
                findViewById<TextView>(R.id.title).text = item.title
                findViewById<TextView>(R.id.title).setWidgetStyle(item.title_style(this@EiItemBlockWidget))
                findViewById<TextView>(R.id.subtitle).text = item.subtitle
                findViewById<TextView>(R.id.subtitle).setWidgetStyle(item.subtitle_style(this@EiItemBlockWidget))
                findViewById<ImageHolder>(R.id.image).setImage(item.image)
                setOnClickListener { openLink(item.link) }
            }
        }
            .asSequence()
            .batch(2)) {
            view.findViewById<LinearLayout>(R.id.items).addView(LinearLayout(view.context).apply {
                // Because weightSum stays 2, a row holding a single element leaves that element
                // half the width instead of stretching it.
                weightSum = 2.0f
                for (item in item) {
                    // A width of 0 with weight 1 lets the row split its width by weight rather
                    // than by the elements' own measured widths.
                    val params = LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f
                    )
                    // Margins are given in dp and converted to pixels: 8 on each side, 10 on top
                    // and none below.
                    params.leftMargin = view.context.convertDpToPixel(8f)
                    params.rightMargin = view.context.convertDpToPixel(8f)
                    params.topMargin = view.context.convertDpToPixel(10f)
                    params.bottomMargin = view.context.convertDpToPixel(0f)
                    item.layoutParams = params
                    addView(item)
                }
            })
        }

    }

    override fun viewResourceIdentifier(): Int = R.layout.ei_item_block_widget
}

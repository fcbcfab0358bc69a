/*
 * Builds a grid of tappable tiles, each with an image and a label, from a JSON "buttons" array,
 * placed two per row inside a vertical container. Each array entry becomes a Button when the
 * widget is constructed. configureView later turns those buttons into horizontal rows, inflating
 * one tile per button, preloading its link and wiring a click that opens the link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class MosaicWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    /**
     * Holds one tile's data. A missing image or name falls back to a placeholder string, and the
     * link is read through optLink.
     */
    class Button(obj: JSONObject) {
        val image = obj.getStringWithDefault("image", "unknown")
        val name: String = obj.getStringWithDefault("name", "???")
        val link: Link = obj.optLink("link")
    }

    override fun viewResourceIdentifier(): Int = R.layout.guest_widget

    val buttons = obj.getJSONObjectArray("buttons").map{ Button(it) }

    override fun configureView(view: View) {
        val container = view as LinearLayout
        // Clears rows added by an earlier configureView call on the same view, so configuring it
        // again does not append a second set of rows.
        container.removeAllViews()

        // Buttons are laid out two per row
        buttons.asSequence().batch(2).forEach {
            val group = LinearLayout(container.context)
            group.orientation = LinearLayout.HORIZONTAL
            group.layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

            container.addView(group)

            for (button in it) {
                preloadLink(button.link)

                val entry = container.context.inflate(R.layout.mosaic_widget_button)

                entry.findViewById<ImageHolder>(R.id.imageHolder).setImage(button.image)

                // Weight 1 with matching widths makes the tiles in a row share its width equally.
                // With five buttons, the last row holds one tile that spans the full width. The
                // margins are in pixels.
                val params = LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 1F)
                params.setMargins(2, 2, 2, 2)

                entry.layoutParams = params

                entry.findViewById<TextView>(R.id.textView).text = button.name
                entry.findViewById<TextView>(R.id.textView).setTextColor(AppColor.white().toInt())

                entry.setOnClickListener {
                    openLink(button.link)
                }

                group.addView(entry)
            }
        }
    }
}

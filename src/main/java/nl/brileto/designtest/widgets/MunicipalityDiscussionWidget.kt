/*
 * Shows a discussion card with a title, text, an image and a tinted icon, and opens its link when
 * selected. All values are read from JSON at construction with placeholder defaults. configureView
 * preloads the link and then copies the values into the inflated layout.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class MunicipalityDiscussionWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.municipality_discussion_widget

    val text = obj.getStringWithDefault("text", "???")
    val title = obj.getStringWithDefault("title", "???")
    val icon = obj.getStringWithDefault("icon", "md-info-outline")
    val image = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")

    val mask = obj.optBoolean("mask", true)

    override fun configureView(view: View) {
        preloadLink(link)

        // Clears any background so the card draws over whatever lies behind it.
        view.setBackgroundColor(Color.TRANSPARENT)

        val titleView = view.findViewById<TextView>(R.id.titleView)
        titleView.text = title

        val textView = view.findViewById<TextView>(R.id.textView)
        textView.text = text

        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
        // The icon, which defaults to md-info-outline, is tinted with the node's contrast color,
        // while the image is set without a tint.
        view.findViewById<ImageHolder>(R.id.iconView).setImage(icon, colorWithName(Node.Colors.ContrastColor).toInt())
    }

    override fun isSelectable(): Boolean
        = true

    override fun onSelect(view: View) {
        super.onSelect(view)

        openLink(link)
    }

}

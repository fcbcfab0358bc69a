/*
 * Shows a selectable ad image taken from the "image" key, with the fallback "unknown", and opens
 * the "link" key when tapped. Every configureView call passes that same link to preloadLink, ahead
 * of any selection that hands it to openLink.
 */
package nl.brileto.designtest.widgets

import android.view.View

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

/**
 * Represents a widget that can be used for advertising.
 */
class SmallAdWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.small_ad_widget

    val link: Link = obj.optLink("link")
    val image = obj.getStringWithDefault("image", "unknown")

    override fun configureView(view: View) {
        // Runs on each configuration of the view, not just once, so rebinding the same widget
        // preloads the link again.
        preloadLink(link)

        // Update the image
        val imageView = view.findViewById(R.id.imageView) as ImageHolder
        imageView.setImage(image)
    }

    override fun isSelectable(): Boolean = true

    override fun onSelect(view: View) {
        super.onSelect(view)
        // Uses the same link value that configureView preloaded, after the base class onSelect has
        // run.
        openLink(link)
    }

}

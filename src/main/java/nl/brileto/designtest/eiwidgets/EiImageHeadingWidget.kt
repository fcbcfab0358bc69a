/*
 * Shows a single header image from JSON and opens the parsed link when tapped. The link is
 * preloaded before the image is set and the listener attached.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiImageHeadingWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class EiImageHeadingWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureEiImageHeadingWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_image_heading_widget
    }

    override fun configureView(view: View) {
        preloadLink(data.link)

        view.findViewById<ImageHolder>(R.id.header_image).setImage(data.image)

        // The whole view is the tap target, not only the image.
        view.setOnClickListener { openLink(data.link) }
    }

}

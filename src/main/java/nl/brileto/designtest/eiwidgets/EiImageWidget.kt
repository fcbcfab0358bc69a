/*
 * Shows one image with a margin set from data.padding in dp, and opens data.link when the view is
 * tapped; the link is preloaded as the view is configured.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.LinearLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiImageWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.jetbrains.anko.setMargin
import org.json.JSONObject

class EiImageWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiImageWidget(obj)

    override fun configureView(view: View) {
        preloadLink(data.link)

        (view.findViewById(R.id.image) as ImageHolder).layoutParams.apply {
            (this as LinearLayout.LayoutParams).setMargin(view.context.convertDpToPixel(data.padding))
        }
        (view.findViewById(R.id.image) as ImageHolder).requestLayout()
        (view.findViewById(R.id.image) as ImageHolder).setImage(data.image)

        //click
        view.setOnClickListener {
            openLink(data.link)
        }
    }

    override fun viewResourceIdentifier() = R.layout.ei_image_widget
}

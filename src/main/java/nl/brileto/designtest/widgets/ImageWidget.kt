/*
 * Shows one image from the "image" field, fitted inside its view, with the same placeholder
 * drawable set as both placeholder and error fallback. A tap opens the configured link or, when
 * none is defined, a gallery holding only this image.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.ImageView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

/**
 * Widget to display a single image
 */
class ImageWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier() = R.layout.image_widget

    val imageUrl = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")

    override fun configureView(view: View) {
        // Load failures are only logged: the URL at debug level and the exception as an error.
        view.findViewById<ImageHolder>(R.id.imageView).failureCallback = { _, url, e ->
            AlmaLog.d(url.toString())
            AlmaLog.e(e)
        }
        view.findViewById<ImageHolder>(R.id.imageView).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.imageView).errorFallback = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.imageView).scaleType = ImageView.ScaleType.FIT_CENTER
        // The image is requested last, after every display setting has been assigned.
        view.findViewById<ImageHolder>(R.id.imageView).setImage(imageUrl)
    }

    override fun isSelectable() = true
    override fun onSelect(view: View) {
        super.onSelect(view)
        if (link.isDefined()) {
            openLink(link)
        } else {
            MediaServerUtil.openGallery(view.context, listOf(imageUrl))
        }
    }
}

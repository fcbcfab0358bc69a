/*
 * Builds an info row from a JSON object: its text is rendered as markdown, its image is tinted,
 * and tapping anywhere on the row opens the configured link. The link is passed to preloadLink
 * while the view is being configured, before any tap, and the same link is opened on click.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInfoWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setMarkdown
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInfoWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier() = R.layout.classi_info_widget

    val data = DataStructureClassiInfoWidget(obj)


    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.text).setMarkdown(data.text, this, view.context)
        // The image style's text colour is used if set; when it is null, the app's base colour is
        // used instead.
        val color = data.image_style(this).text_color ?: AppColor.baseColor(this)
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image, color = color.toInt())
        this.preloadLink(data.link)
        view.setOnClickListener {
            this.openLink(data.link)
        }
    }
}

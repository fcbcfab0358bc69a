/*
 * Builds a heading from the widget's JSON with a title, an image, a small icon and two text lines.
 * One colour serves both the image and the icon.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiHeadingWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiHeadingWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiHeadingWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_heading_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        // Uses the image style's text_color when it is set, and otherwise the placeholder colour.
        val color = data.image_style(this).text_color ?: AppColor.placeholderColor(this)

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image, color.toInt())
        // A null icon particle is passed on as an empty string at size 23, and setIconOrHide
        // decides what to show.
        view.findViewById<ImageHolder>(R.id.icon).setIconOrHide(data.icon?.icon ?: "", 23, color)

        view.findViewById<TextView>(R.id.line1).text = data.line1
        view.findViewById<TextView>(R.id.line1).setWidgetStyle(data.line1_style(this))

        view.findViewById<TextView>(R.id.line2).text = data.line2
        // line2 is hidden when it is empty or only whitespace, while line1 is always shown.
        view.findViewById<TextView>(R.id.line2).setIsVisibleBool(!data.line2.isBlank())
        view.findViewById<TextView>(R.id.line2).setWidgetStyle(data.line2_style(this))
    }
}

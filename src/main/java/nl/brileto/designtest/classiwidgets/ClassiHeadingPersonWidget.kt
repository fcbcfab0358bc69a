/*
 * Builds a person heading from the widget's JSON: a title, a subtitle, an image, a tap action and
 * a row of small raised icon buttons. The parsed data is read in configureView, which sets up the
 * text, then the image colour, then the click handler, then rebuilds the icon row from empty.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiHeadingPersonWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.MediaServerUtil
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiHeadingPersonWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiHeadingPersonWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_heading_person_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        // The image colour comes from the image style's text_color, or from the widget's base
        // colour when that is null.
        val color = (data.image_style(this).text_color ?: AppColor.baseColor(this)).toInt()
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image, color)

        // Without a link, a tap opens a gallery holding only this image, and a blank image makes
        // the tap do nothing; with a link, the link wins and the gallery is never shown.
        view.setOnClickListener {
            if(data.link.isUndefined) {
                if(!data.image.isBlank()) MediaServerUtil.openGallery(view.context, listOf(data.image))
            } else {
                openLink(data.link)
            }
        }

        // Each icon gets a 12f inner and 16f outer size and an elevation of 5f, so it sits above
        // the heading.
        val content = data.icons.map { particle ->
            val button = CircleButton(view.context, null).apply {
                inner_size = 12f
                outer_size = 16f
                setIconParticle(particle, this@ClassiHeadingPersonWidget)
                ViewCompat.setElevation(this, 5f)
            }
            button
        }

        view.findViewById<LinearLayout>(R.id.iconrow).removeAllViews()
        // Unlike the large heading, the order is not reversed: icons keep their particle order,
        // and a 10x10 spacer follows each one, including the last.
        content.map { listOf<View>(it, View(view.context).apply { layoutParams = LinearLayout.LayoutParams(10, 10) }) }.flatten().forEach {
            view.findViewById<LinearLayout>(R.id.iconrow).addView(it)
        }
    }
}

/*
 * Builds a large heading from the widget's JSON: a title, a subtitle, an image, a badge and a row
 * of round floating buttons that each open their own link. The JSON is parsed once into data when
 * the widget is built, and configureView copies it onto the view each time it runs. The button
 * container is emptied before it is filled, so running configureView again on the same view does
 * not add the buttons twice.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiHeadingLargeWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiHeadingLargeWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiHeadingLargeWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_heading_large_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image, AppColor.red().toInt())
        view.findViewById<ImageHolder>(R.id.image).setDefaultPlaceholders()

        view.findViewById<BadgeIcon>(R.id.badge).setParticle(data.badge, data.badge_style(this), this)

        // Clearing first keeps a reused view from collecting a second set of buttons on top of the
        // old ones.
        view.findViewById<LinearLayout>(R.id.float_buttons).removeAllViews()
        val buttons = data.buttons.map { particle ->
            val button = CircleButton(view.context, null).apply {
                fallback = LinearLayout.LayoutParams(1, 1)
                val color = AppColor.baseColor(this@ClassiHeadingLargeWidget)
                val textColor = AppColor.invertedTextColor(this@ClassiHeadingLargeWidget)
                // The button itself is handed to openLink together with the particle's link.
                setOnClickListener { openLink(particle.link, this) }
                setSettings(CircleButton.SettingsIcon(inner_size = 32f, outer_size = 56f, icon = particle.icon, background = color, text_color = textColor))
            }
            button
        }

        // Buttons are added in reverse order, each followed by a spacer
        buttons.map { listOf<View>(it, View(view.context).apply { layoutParams = LinearLayout.LayoutParams(10, 10) }) }.flatten().reversed().forEach {
            // With two particles the flattened list [b1, s1, b2, s2] is reversed to [s2, b2, s1,
            // b1], so each 10x10 spacer comes before its button and the first particle ends up
            // last.
            view.findViewById<LinearLayout>(R.id.float_buttons).addView(it)
        }

        // The container is made visible even when there are no particles and it holds nothing.
        view.findViewById<LinearLayout>(R.id.float_buttons).visibility = View.VISIBLE
    }
}

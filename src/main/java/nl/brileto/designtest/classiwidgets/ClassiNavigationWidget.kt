/*
 * Renders a navigation row with a title and an optional icon; a tap opens data.link, which is
 * preloaded first. The title color is the base color when data.baseStyle is true and the text
 * color otherwise. The icon's tint falls back to that same title color.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.Color
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiNavigationWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiNavigationWidget (val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int { return R.layout.classi_navigation_widget }
    val data = DataStructureClassiNavigationWidget(obj)

    override fun configureView(view: View) {
        this.customSeparator = SeparatorSettings.padding()

        val titleTextcolor = if (data.baseStyle) AppColor.baseColor(this) else AppColor.textColor(this)
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        // This is set after setWidgetStyle, so it overrides any text color from title_style.
        view.findViewById<TextView>(R.id.title).textColor = titleTextcolor.toInt()

        if (data.icon != null) {
            // A missing background color gives a transparent circle; a missing icon color reuses
            // the title color.
            val bgcolor = data.icon.backgroundColor?.toInt() ?: Color.TRANSPARENT
            val txtcolor = data.icon.color ?: titleTextcolor

            view.findViewById<ImageHolder>(R.id.icon).backgroundColor = bgcolor
            (view.findViewById(R.id.icon) as ImageHolder).setIcon(data.icon.icon, 32, txtcolor)
            view.findViewById<ImageHolder>(R.id.icon).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageHolder>(R.id.icon).visibility = View.GONE
        }

        preloadLink(data.link)
        view.setOnClickListener(object:View.OnClickListener {
            override fun onClick(view:View?) {
                openLink(data.link)
            }
        })
    }
}

/*
 * Fills its layout with a title, a from text, a to text and an icon, all from parsed JSON data.
 * Both range texts keep their own data style, but each is forced to font size 16, at most two
 * lines and centred alignment, so the two ends look the same.
 */
package nl.brileto.designtest.classiwidgets

import android.view.Gravity
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInfoIntervalWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiInfoIntervalWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiInfoIntervalWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_info_interval_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.to_text).text = data.toText
        view.findViewById<TextView>(R.id.to_text).setWidgetStyle(data.toText_style(this).copy(font_size = 16, max_lines = 2, text_alignment = Gravity.CENTER))
        view.findViewById<TextView>(R.id.title).text = data.title
        // The title is hidden when it is empty or contains only whitespace.
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(!data.title.isBlank())
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.from_text).text = data.fromText
        view.findViewById<TextView>(R.id.from_text).setWidgetStyle(data.fromText_style(this).copy(font_size = 16, max_lines = 2, text_alignment = Gravity.CENTER))

        // The icon is drawn at size 20. Its tint is the icon style's text_color, falling back to
        // baseColor when that colour is null.
        view.findViewById<ImageHolder>(R.id.icon).setIconOrHide(data.icon?.icon ?: "", 20, data.icon_style(this).text_color ?: AppColor.baseColor(this))
    }
}

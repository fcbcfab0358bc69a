/*
 * Builds a card from a JSON object that shows an image, title, subtitle, location line and a badge
 * row. The constructor parses the object into `data` once. The base `Widget` inflates the layout
 * named by `viewResourceIdentifier` and passes it to `configureView`, which fills it from `data`.
 * Text styles come from `data`, while the icon and badge colours come from `AppColor` for this
 * widget.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiDatingWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class EiDatingWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureEiDatingWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_dating_widget
    }

    override fun configureView(view: View) {
        customSeparator = SeparatorSettings(117f, 0f)

        preloadLink(data.link)
        // A tap anywhere on the card opens the same link that was preloaded above.
        view.setOnClickListener { openLink(data.link) }

        // Both "round" and "circle" give the same 20dp corner radius. Any other shape keeps the
        // `ImageHolder`'s existing corners.
        if(data.imageShape == "round" || data.imageShape == "circle") {
            view.findViewById<ImageHolder>(R.id.image).roundedCorners = view.context.convertDpToPixel(20f)
        }

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        view.findViewById<TextView>(R.id.title).text = data.title
        // `isNotBlank` is false for empty or whitespace-only text, so such a title counts as
        // absent.
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(data.title.isNotBlank())
        // `copy` replaces only `font_size` and keeps every other field of the title style from the
        // data.
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this).copy(font_size = 3))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.isNotBlank())
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<TextView>(R.id.icon_text).text = data.location
        view.findViewById<TextView>(R.id.icon_text).setWidgetStyle(data.location_style(this))

        view.findViewById<ImageHolder>(R.id.icon).setIcon("md-near-me", 20, AppColor.contrastColor(this))

        // The badge ignores the data's styles and always uses the app's background and text
        // colours.
        view.findViewById<BadgeIcon>(R.id.iconrow).setParticle(data.badge, WidgetStyle(background_color = AppColor.backgroundColor(this), text_color = AppColor.textColor(this)), this)
    }

}

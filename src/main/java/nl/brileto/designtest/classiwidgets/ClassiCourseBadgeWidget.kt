/*
 * Binds a JSON-backed course badge record to its inflated layout, filling in the title, subtitle,
 * image, a trailing chevron icon and an optional badge. The JSON is parsed once into the data
 * field when the widget is built, and configureView reads only from that field. Tapping the view
 * opens the record's link. A defined link gets a ripple, and otherwise the view gets a flat
 * background colour. The link is preloaded in both cases.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseBadgeWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class ClassiCourseBadgeWidget(val obj: JSONObject, parent: Node?):Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_course_badge_widget
    }

    val data = DataStructureClassiCourseBadgeWidget(obj)

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setAppTextColor(AppColor.textColor(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setAppTextColor(AppColor.placeholderColor(this))

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        // The click listener is attached whether or not the link is defined; only the visual
        // feedback below depends on isDefined.
        view.setOnClickListener { openLink(data.link) }

        if (data.link.isDefined) {
            view.setRipple(this@ClassiCourseBadgeWidget)
        } else {
            view.backgroundColor = AppColor.backgroundColor(this).toInt()
        }

        preloadLink(data.link)

        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))

        // Without a badge the view is set to GONE, so it takes no space. With one, any colour the
        // badge style leaves null falls back to the app's contrast colour.
        data.badge?.let {
            val settings = BadgeIcon.Settings(
                title = it.title,
                background_color = data.badge_style(this).background_color ?: AppColor.contrastColor(this),
                border_width = 0,
                text_color = data.badge_style(this).text_color ?: AppColor.contrastColor(this),
                vertical_padding_dp = 3F
            )
            view.findViewById<BadgeIcon>(R.id.badge).setSettings(settings)
            view.findViewById<BadgeIcon>(R.id.badge).visibility = View.VISIBLE
        } ?: kotlin.run {
            view.findViewById<BadgeIcon>(R.id.badge).visibility = View.GONE
        }
    }

}

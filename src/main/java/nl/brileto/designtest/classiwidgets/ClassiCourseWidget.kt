/*
 * Fills a compact course row with a title, an optional subtitle and line1, an image and a chevron,
 * using the data parsed in the constructor. Subtitle and line1 are hidden when empty, and text
 * colors come from AppColor for this widget.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View

import kotlinx.android.synthetic.main.classi_course_widget.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseWidget
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class ClassiCourseWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiCourseWidget(obj)

    override fun configureView(view: View) {
        view.title.text = data.title
        view.title.setAppTextColor(AppColor.textColor(this))

        view.subtitle.text = data.subtitle
        view.subtitle.setIsVisibleBool(data.subtitle.isNotEmpty())
        view.subtitle.setAppTextColor(AppColor.placeholderColor(this))

        view.line1.text = data.line1
        view.line1.setIsVisibleBool(data.line1.isNotEmpty())
        view.line1.setAppTextColor(AppColor.baseColor(this))

        preloadLink(data.link)

        // The click handler is attached whatever the link is; only the ripple and the chevron
        // follow isDefined.
        view.setOnClickListener {
            openLink(data.link)
        }

        if (data.link.isDefined) {
            view.setRipple(this)
        } else {
            // Without a link, the card gets the plain background color in place of the ripple.
            view.backgroundColor = AppColor.backgroundColor(this).toInt()
        }

        view.image.setImage(data.image)

        view.continue_button.setIcon(
            "cl_chevron_right",
            30,
            AppColor.textColor(this)
        )

        // The chevron is visible only for a defined link, matching the ripple choice above.
        view.continue_button.setIsVisibleBool(data.link.isDefined)
    }

    override fun viewResourceIdentifier(): Int = R.layout.classi_course_widget
}

/*
 * Fills a large course card from its parsed JSON data: title, optional subtitle and two text
 * lines, an image, a chevron continue button and an optional badge. The constructor parses the
 * object once into data. configureView then copies those fields into the layout named by
 * viewResourceIdentifier, taking every text color from AppColor for this widget. Whether the link
 * is defined decides if the card is clickable and if the continue button appears.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.Color
import android.view.View

import kotlinx.android.synthetic.main.classi_course_large_widget.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseLargeWidget
import nl.brileto.designtest.extensions.convertSptoPixels
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class ClassiCourseLargeWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiCourseLargeWidget(obj)

    override fun configureView(view: View) {
        view.title.text = data.title
        view.title.setAppTextColor(AppColor.textColor(this))

        view.subtitle.text = data.subtitle
        view.subtitle.setIsVisibleBool(data.subtitle.isNotEmpty())
        view.subtitle.setAppTextColor(AppColor.baseColor(this))


        view.line1.text = data.line1
        view.line1.setIsVisibleBool(data.line1.isNotEmpty())
        view.line1.setAppTextColor(AppColor.textColor(this))

        view.line2.text = data.line2
        view.line2.setIsVisibleBool(data.line2.isNotEmpty())
        view.line2.setAppTextColor(AppColor.textColor(this))

        // The icon's visibility follows line2's text, not line2Icon. An icon with an empty line2
        // stays hidden, and line2 text without an icon leaves the icon view shown but
        // unconfigured.
        view.line2_icon.setIsVisibleBool(data.line2.isNotEmpty())

        data.line2Icon?.let {
            view.line2_icon.outer_size = 20F
            view.line2_icon.inner_size = 15F

            view.line2_icon.setIconParticle(it, this)
            view.line2_icon.backgroundColor = Color.TRANSPARENT
        }


        // Preloading runs whether or not the link is defined. Only the click handler, the ripple
        // and the continue button depend on isDefined.
        preloadLink(data.link)

        if (data.link.isDefined) {
            view.setOnClickListener {
                openLink(data.link)
            }
            view.setRipple(this)

            view.continue_button.visibility = View.VISIBLE
        } else {
            view.continue_button.visibility = View.GONE
        }

        view.image.setImage(data.image)

        view.continue_button.setIcon(
            "cl_chevron_right",
            30,
            AppColor.textColor(this)
        )


        data.badge?.let {
            val style = data.badge_style(this)
            // Same style, with its fifth property cleared
            view.badge.setParticle(
                it,
                style.copy(style.component1(), style.component2(), style.component3(), style.component4(), null),
                this
            )
            // Badge text is 4 sp, converted to pixels with the view's context.
            view.badge.setTextSize(view.context.convertSptoPixels(4F))
            view.badge.visibility = View.VISIBLE
        } ?: run {
            view.badge.visibility = View.GONE
        }
    }

    override fun viewResourceIdentifier(): Int = R.layout.classi_course_large_widget
}

/*
 * Binds a list row with an image, up to four text lines, optional badges and buttons, and a row of
 * small icons, all read from the parsed data. Tapping the row opens data.link, which is preloaded
 * on each bind. Each optional part is shown or hidden every time, and the icon row is emptied
 * before it is refilled, so binding the same view again does not leave stale content.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiTrackWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiTrackWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiTrackWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_track_widget

    override fun configureView(view: View) {

        // The second separator value drops from 8 to 0 when a bottom-right badge is present.
        customSeparator = SeparatorSettings(84f, if (data.bottomRightBadge != null) 0f else 8f)

        // Preloading happens on bind, before any tap calls openLink with the same link.
        preloadLink(data.link)
        view.setOnClickListener {
            openLink(data.link)
        }

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)



        view.findViewById<TextView>(R.id.title).text = data.title
        // A blank line is hidden rather than left as an empty gap; isBlank is called without a
        // null check, so these fields are non-null strings.
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(!data.title.isBlank())
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.line1).text = data.line1
        view.findViewById<TextView>(R.id.line1).setIsVisibleBool(!data.line1.isBlank())
        view.findViewById<TextView>(R.id.line1).setWidgetStyle(data.line1_style(this))

        view.findViewById<TextView>(R.id.line2).text = data.line2
        view.findViewById<TextView>(R.id.line2).setIsVisibleBool(!data.line2.isBlank())
        view.findViewById<TextView>(R.id.line2).setWidgetStyle(data.line2_style(this))

        view.findViewById<TextView>(R.id.line3).text = data.line3
        view.findViewById<TextView>(R.id.line3).setIsVisibleBool(!data.line3.isBlank())
        view.findViewById<TextView>(R.id.line3).setWidgetStyle(data.line3_style(this))

        // A null badge is GONE, so it takes no space.
        if (data.bottomRightBadge != null) {
            view.findViewById<BadgeIcon>(R.id.bottom_right_badge).setParticle(data.bottomRightBadge, data.bottomRightBadge_style(this), this)
            view.findViewById<BadgeIcon>(R.id.bottom_right_badge).visibility = View.VISIBLE
        } else {
            view.findViewById<BadgeIcon>(R.id.bottom_right_badge).visibility = View.GONE
        }

        if (data.bottomRightButton != null) {
            view.findViewById<BadgeIcon>(R.id.bottom_right_button).setParticle(data.bottomRightButton, data.bottomRightButton_style(this), this)
            view.findViewById<BadgeIcon>(R.id.bottom_right_button).visibility = View.VISIBLE
        } else {
            view.findViewById<BadgeIcon>(R.id.bottom_right_button).visibility = View.GONE
        }

        // The chevron is drawn on each bind, but only shown when the row's link is defined.
        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))

        view.findViewById<ImageHolder>(R.id.continue_button).setIsVisibleBool(data.link.isDefined)


        // Unlike the badges, a missing top-right button is INVISIBLE, so it still holds its space
        // in the layout.
        if (data.topRightButton != null) {
            view.findViewById<CircleButton>(R.id.top_right_button).setButtonParticle(data.topRightButton, this)
            view.findViewById<CircleButton>(R.id.top_right_button).visibility = View.VISIBLE
            view.findViewById<CircleButton>(R.id.top_right_button).setOnClickListener {
                // The button view is passed along with its own link, not the row's.
                openLink(data.topRightButton.link, view.findViewById<CircleButton>(R.id.top_right_button))
            }
        } else {
            view.findViewById<CircleButton>(R.id.top_right_button).visibility = View.INVISIBLE
        }

        // One new CircleButton is made per icon particle, with inner size 12, outer size 16 and
        // elevation 5.
        val icons = data.icons.map { particle ->
            val icon = CircleButton(view.context, null)
            icon.inner_size = 12f
            icon.outer_size = 16f
            icon.setIconParticle(particle, this)

            ViewCompat.setElevation(icon, 5f)
            icon
        }

        // Each icon gets its own 10 by 10 spacer; LayoutParams sizes are in pixels.
        val icon_spaces = icons.map {
            val sp = View(view.context)
            sp.layoutParams = LinearLayout.LayoutParams(10, 10)
            sp
        }

        // Each icon is followed by a small spacer view
        val combined = icons.zip(icon_spaces).flatMap { listOf(it.first, it.second) }

        // Cleared first, because each bind builds new icon views and would otherwise add them to
        // those already there.
        view.findViewById<LinearLayout>(R.id.iconrow).removeAllViews()
        for (icon in combined) {
            view.findViewById<LinearLayout>(R.id.iconrow).addView(icon)
        }

    }

}

/*
 * Fills a group-header row from its JSON: a styled title, a styled show-more text, optional
 * circular badges and a click that opens the show-more link. The JSON is parsed once into the data
 * object. configureView then writes those values into the inflated layout. Badges are built as
 * CircleButtons with a spacer after each. They go into either the left or the center container,
 * and the other container stays hidden.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiGroupheaderWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiGroupheaderWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier(): Int = R.layout.classi_groupheader_widget

    /**
     * Parsed once at construction, so every configureView call reads the same values.
     */
    val data = DataStructureClassiGroupheaderWidget(obj)

    override fun configureView(view: View) {

        //
        // TITLE
        //

        view.findViewById<TextView>(R.id.title).text = data.title

        //
        // STYLING TITLE
        //

        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        //
        // SHOW MORE TEXT
        //

        view.findViewById<TextView>(R.id.show_more_text).text = data.showMoreText

        //
        // STYLING SHOW MORE TEXT
        //

        view.findViewById<TextView>(R.id.show_more_text).setWidgetStyle(data.showMoreText_style(this).copy(font_size = 10, text_alignment = null))

        //
        // BADGES
        //

        val badges = data.badges.map {
            // Missing badge colors fall back to this widget's highlight color for the background
            // and to white for the text.
            CircleButton(view.context, null).apply {
                this.setSettings(CircleButton.SettingsText(
                    title = it.title,
                    background = it.backgroundColor ?: AppColor.highlightColor(this@ClassiGroupheaderWidget),
                    text_color = it.textColor ?: AppColor.white(),
                    font_size = 18f,
                    font_appearance = null
                ))
            }
        }

        // Interleaves badges and spacers: two badges give badge, spacer, badge, spacer, so a
        // spacer also follows the last badge.
        val badgeViews = badges.zip(
            // One 10x10 spacer view after each badge
            badges.map { View(view.context).apply { layoutParams = LinearLayout.LayoutParams(10, 10) }}
        ).flatMap { listOf(it.first, it.second) }

        //
        // CLICKING HANDLING
        //

        if (data.showMoreLink.isDefined) {
            // The ripple is added only when a link is defined, but the click listener below is
            // attached either way.
            view.setRipple(this@ClassiGroupheaderWidget)
        }

        preloadLink(data.showMoreLink)

        view.setOnClickListener {
            openLink(data.showMoreLink)
        }

        //
        // INSERT BADGES AT CORRECT POSITION
        //

        view.findViewById<LinearLayout>(R.id.left_widgets).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.center_widgets).visibility = View.GONE

        // Clears badges added by an earlier configureView call on this view, so they do not pile
        // up.
        view.findViewById<LinearLayout>(R.id.left_widgets).removeAllViews()
        view.findViewById<LinearLayout>(R.id.center_widgets).removeAllViews()

        // With no badges, both containers stay GONE.
        if (badges.isNotEmpty()) {
            // Any value other than "left" puts the badges in the center container.
            if (data.badgePosition == "left") {
                badgeViews.forEach { view.findViewById<LinearLayout>(R.id.left_widgets).addView(it) }
                view.findViewById<LinearLayout>(R.id.left_widgets).visibility = View.VISIBLE
            } else {
                badgeViews.forEach { view.findViewById<LinearLayout>(R.id.center_widgets).addView(it) }
                view.findViewById<LinearLayout>(R.id.center_widgets).visibility = View.VISIBLE
            }
        }

    }
}

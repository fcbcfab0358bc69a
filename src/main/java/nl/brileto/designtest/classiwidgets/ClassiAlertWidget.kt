/*
 * Fills the inflated alert layout from the widget's JSON: a brand background, an optional icon, an
 * optional top-right link button, a title and subtitle, and an optional circular action button.
 * DataStructureClassiAlertWidget parses the JSON once at construction, and configureView reads
 * from it each time it binds a view. Both buttons open their link through the inherited openLink.
 * Optional parts are switched between VISIBLE and GONE in both branches, so a view that was bound
 * before is fully reset.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import kotlinx.android.synthetic.main.classi_alert_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiAlertWidget
import nl.brileto.designtest.elements.CircularButton
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiAlertWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    val data = DataStructureClassiAlertWidget(obj)

    internal override fun viewResourceIdentifier() = R.layout.classi_alert_widget

    override fun configureView(view: View) {
        view.setAppColor(AppColor.brandBackground(this))

        if (!data.icon.isBlank()) {
            view.icon.setIcon(data.icon, 40, AppColor.invertedTextColor(this))
            view.icon.visibility = View.VISIBLE
        }
        else {
            view.icon.visibility = View.GONE
        }

        // Copied into a local val so the null check smart-casts it and the click lambda captures a
        // non-null button.
        val rightTopButton = data.rightTopButton
        if (rightTopButton != null) {
            view.right_top_button.setIcon(rightTopButton.icon, 40, AppColor.invertedTextColor(this))
            view.right_top_button.visibility = View.VISIBLE
            view.right_top_button.setOnClickListener { openLink(rightTopButton.link) }
        }
        else {
            view.right_top_button.visibility = View.GONE
        }

        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))
        view.subtitle.text = data.subtitle
        // The background colour is removed from the subtitle style before applying it. The
        // subtitle is hidden when its text is blank.
        view.subtitle.setWidgetStyle(data.subtitle_style(this).copy(background_color = null))
        view.subtitle.setIsVisibleBool(!data.subtitle.isBlank())

        val actionButton = data.actionButton

        // Cleared first so that binding the same view again replaces the action button instead of
        // adding a second one.
        view.action_button.removeAllViews()
        if (actionButton != null) {
            val button = CircularButton(view.context, null)
            button.setParticle(actionButton, AppColor.invertedTextColor(this))
            // Padding is 5dp on the left and right and 2dp on the top and bottom, converted to
            // pixels for the current screen.
            val paddingHorizontal = view.context.convertDpToPixel(5f)
            val paddingVertical = view.context.convertDpToPixel(2f)
            button.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)

            button.setOnClickListener { openLink(actionButton.link) }

            view.action_button.addView(button)
        }
    }

}

/*
 * Renders one reaction entry from its JSON object: an image, the message text with optional link
 * parsing, an author name and a relative date. All values are read once at construction, using the
 * given fallbacks for missing keys. configureView then pushes them into the reaction_row_widget
 * layout, with text and link colors taken from AppColor for this widget. Selecting the row opens
 * the author's link.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.createLinkableText
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.getTruthy
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ReactionRowWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.reaction_row_widget

    val author: String = obj.getStringWithDefault("source_name", "")
    val authorLink: Link = obj.optLink("source_link")
    val text: String = obj.getStringWithDefault("message", "")
    /**
     * Unlike the text fields, which fall back to an empty string, the image falls back to the
     * literal "unknown", and setImage receives it unchanged.
     */
    val image: String = obj.getStringWithDefault("image", "unknown")
    val date: String = obj.getStringWithDefault("relative_date", "")
    /**
     * Passed to createLinkableText to decide whether links inside the message are parsed. Because
     * it is a var, a change takes effect on the next configureView call.
     */
    var parse_links: Boolean = obj.getTruthy("parse_links", false)

    override fun configureView(view: View) {
        // Update the imageView
        val imageView = view.findViewById(R.id.imageView) as ImageHolder
        imageView.setImage(image)

        // Update the text label
        val textLabel = view.findViewById(R.id.textLabel) as TextView
        // The link color is fetched separately from the body text color, so links in the message
        // can be tinted differently from the plain text.
        textLabel.createLinkableText(text, parse_links, AppColor.linkColor(this))
        view.findViewById<TextView>(R.id.textLabel).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.textLabel).setTextColor(AppColor.textColor(this).toInt())

        // Update the authorLabel
        view.configureLabel(R.id.authorLabel, author, AppColor.textColor(this).toInt())

        // Update the dateLabel
        view.configureLabel(nl.eventinsight.app708.R.id.dateLabel, date, AppColor.textColor(this).toInt())
    }

    override fun isSelectable(): Boolean = true

    override fun onSelect(view: View) {
        super.onSelect(view)
        // Selection follows the author's link, not any link in the message, and super.onSelect
        // always runs first.
        openLink(authorLink)
    }
}

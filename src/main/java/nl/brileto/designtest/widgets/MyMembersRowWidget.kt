/*
 * Builds a selectable row from a JSON object. The title, subtitle, image and link are read once at
 * construction, with empty strings when they are absent. configureView fills the row layout, hides
 * blank labels and preloads the link, which onSelect then opens.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class MyMembersRowWidget(obj: JSONObject, parent: Node?): Widget(obj, parent) {

    val title: String = obj.getStringWithDefault("title", "")
    val subtitle: String = obj.getStringWithDefault("sub_title", "")
    val image: String = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")

    override val searchString: String get() {
        // Falls back to the title only when the inherited search string is empty or whitespace.
        return super.searchString.ifBlank { title }
    }

    override fun configureView(view: View) {
        preloadLink(link)

        // A null or blank text collapses the label with GONE so it takes no space. Otherwise it
        // shows the text in the node's text colour, and setting VISIBLE explicitly restores a
        // label that an earlier call hid.
        fun setTextOrHide(text_view: TextView, setter: String?) {
            if (!setter.isNullOrBlank()) {
                text_view.text = setter
                text_view.visibility = View.VISIBLE
                text_view.setTextColor(colorWithName(Node.Colors.TextColor).toInt())
            } else {
                text_view.visibility = View.GONE
            }
        }

        setTextOrHide(view.findViewById<View>(R.id.titleLabel) as TextView, title)
        setTextOrHide(view.findViewById<View>(R.id.subtitleLabel) as TextView, subtitle)
        (view.findViewById<View>(R.id.imageView) as ImageHolder).setBackgroundColor(AppColor.lightgrey().toInt())
        (view.findViewById<View>(R.id.imageView) as ImageHolder).setImage(image)

    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    override fun isSelectable() = true

    override fun viewResourceIdentifier() = R.layout.my_members_row_widget
}

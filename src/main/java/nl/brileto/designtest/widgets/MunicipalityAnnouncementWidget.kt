/*
 * Shows a dated announcement with a title and opens its optional link when the widget is selected.
 * The title and time are read once from JSON with empty-string defaults, and configureView fills
 * the two text fields.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class MunicipalityAnnouncementWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.municipality_announcement_widget

    val title = obj.getStringWithDefault("title", "")
    val date = obj.getStringWithDefault("time", "")

    val link: Link = obj.optLink("link")

    override fun configureView(view: View) {
        preloadLink(link)

        // The ripple is added only when a link exists. The widget is selectable either way, and
        // onSelect still passes the link to openLink.
        if (link.isDefined()) {
            view.setRipple(this)
        }

        view.findByIdAndType<TextView>(R.id.dateField).text = date
        view.findByIdAndType<TextView>(nl.eventinsight.app708.R.id.titleView).text = title
    }

    override fun isSelectable(): Boolean
        = true

    override fun onSelect(view: View) {
        super.onSelect(view)

        openLink(link)
    }

}

/*
 * Shows a question-and-answer row parsed from JSON, with the answer rendered as markdown in which
 * web and email links can be tapped. `configureView` preloads the link, sets a full-width
 * separator and fills the title and subtitle. It then gives the row a ripple or a transparent
 * background depending on whether a link is defined.
 */
package nl.brileto.designtest.eiwidgets

import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiFaqWidget
import nl.brileto.designtest.extensions.setMarkdown
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class EiFaqWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureEiFaqWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_faq_widget
    }

    override fun configureView(view: View) {
        preloadLink(data.link)

        customSeparator = SeparatorSettings.full()

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        // The movement method lets taps on links inside the text be handled by the text itself
        // rather than passed to the row.
        view.findViewById<TextView>(R.id.subtitle).setMovementMethod(LinkMovementMethod.getInstance())
        // `TextView` applies `autoLinkMask` when text is assigned, so the mask is set before the
        // markdown below.
        view.findViewById<TextView>(R.id.subtitle).autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES
        view.findViewById<TextView>(R.id.subtitle).setMarkdown(data.subtitle, this, view.context)
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        // Only rows with a defined link get touch feedback. The else branch sets the background
        // explicitly instead of leaving it unchanged.
        if(data.link.isDefined) {
            view.setRipple(this)
        } else {
            view.backgroundColor = android.graphics.Color.TRANSPARENT
        }
        // The listener is attached in both branches, so `openLink` also receives an undefined
        // link.
        view.setOnClickListener { openLink(data.link) }

    }

}

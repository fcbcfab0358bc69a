/*
 * Binds a text block, with a "show more" button, into a layout: the text view's line limit and
 * link handling come from the parsed data, and the button appears only when the text view reports
 * it is ellipsized. The isExpanded flag lives on the widget, not the view, so each configureView
 * call reads it again to pick the line limit, and a tap on the button sets it.
 */
package nl.brileto.designtest.classiwidgets

import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiTextWidget
import nl.brileto.designtest.elements.EllipsizingTextView
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiTextWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiTextWidget(obj)

    /**
     * Once set true by the button's click handler it is never reset here, so every later bind
     * shows the full text.
     */
    var isExpanded = false

    override fun viewResourceIdentifier(): Int = R.layout.classi_text_widget


    override fun configureView(view: View) {
        val expand_button = view.findViewById<TextView>(R.id.ellipsizing_text_button)
        // Hidden by default; only the ellipsize listener below makes it visible.
        expand_button.visibility = View.GONE

        view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).setWidgetStyle(data.text_style(this))

        // The limit is lifted when there is no button label (blank or null) or after expansion.
        // For example, a blank showMoreText means the text is never cut, since no button could
        // expand it.
        view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).maxLines = if (data.showMoreText.isNullOrBlank() || isExpanded) Integer.MAX_VALUE else data.maxLines
        view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).setEllipsizeListener(object : EllipsizingTextView.EllipsizeListener {
            override fun ellipsizeStateChanged(ellipsized: Boolean) {
                expand_button.visibility = if (ellipsized) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })
        view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).setText(data.text)
        view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).requestLayout()
        // Both branches set both properties, so nothing left from an earlier bind of the same view
        // stays; links are made from email addresses and web URLs only.
        if (data.parseLinks) {
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).movementMethod = LinkMovementMethod.getInstance()
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).autoLinkMask = Linkify.EMAIL_ADDRESSES or Linkify.WEB_URLS
        } else {
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).movementMethod = null
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).autoLinkMask = 0
        }
        expand_button.text = data.showMoreText
        expand_button.textColor = AppColor.baseColor(this).toInt()

        // Lifts the limit at once on this view and records the expansion so later binds keep it,
        // via the check above.
        view.findViewById<TextView>(R.id.ellipsizing_text_button).setOnClickListener {
            isExpanded = true
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).maxLines = Integer.MAX_VALUE
        }
    }

}

/*
 * Renders a JSON-described text block: DataStructureEiTextWidget parses the object once, and
 * configureView binds its text, link handling, markdown, colours and theme style onto an
 * EllipsizingTextView with a "show more" button beneath it. The button starts hidden and is shown
 * only when the text view reports that it ellipsized. Tapping the button sets isExpanded, which
 * later configureView calls read so that a rebound view keeps the full text.
 */
package nl.brileto.designtest.eiwidgets

import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Gravity
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiTextWidget
import nl.brileto.designtest.elements.EllipsizingTextView
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class EiTextWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /**
     * Parsed once at construction; configureView reads every setting from here rather than from
     * obj.
     */
    val data = DataStructureEiTextWidget(obj)

    internal override fun viewResourceIdentifier(): Int = R.layout.ei_text_widget

    /**
     * Only the button click sets this, and nothing shown resets it, so after one expansion every
     * later bind has no line limit.
     */
    var isExpanded = false

    override fun configureView(view: View) {
        // Hidden by default; the ellipsize listener below is what reveals it.
        view.findViewById<TextView>(R.id.ellipsizing_text_button).visibility = View.GONE
        // The cap applies only when there is a label and the text is not expanded. For example,
        // "Read more" with maxLines 3 gives 3 lines, while a blank label gives Int.MAX_VALUE, so
        // the button never has to appear.
        view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).maxLines = if ((!data.showMoreText.isBlank() && !isExpanded)) data.maxLines else Int.MAX_VALUE
        view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).setEllipsizeListener(object: EllipsizingTextView.EllipsizeListener {
            override fun ellipsizeStateChanged(ellipsized: Boolean) {
                view.findViewById<TextView>(R.id.ellipsizing_text_button).visibility = if (ellipsized) View.VISIBLE else View.GONE
            }
        })

        // Lets taps on link spans in the text be handled.
        view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).movementMethod = LinkMovementMethod.getInstance()
        if (data.parseLinks) {
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).autoLinkMask = Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).setLinkTextColor(AppColor.linkColor(this).toInt())
        } else {
            // Clearing the mask here stops a mask from an earlier bind of a reused view from
            // carrying over.
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).autoLinkMask = 0
        }
        view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).useMarkdown(this)
        view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).text = data.text
        view.findViewById<TextView>(R.id.ellipsizing_text_button).text = data.showMoreText
        view.findViewById<TextView>(R.id.ellipsizing_text_button).setTextColor(AppColor.baseColor(this).toInt())
        // Removes the cap and records the expansion for future binds.
        view.findViewById<TextView>(R.id.ellipsizing_text_button).setOnClickListener {
            isExpanded = true
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).maxLines = Int.MAX_VALUE
        }
        view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).setTextColor(AppColor.textColor(this).toInt())

        // Exact string match. Any other theme value takes the default branch, and every branch
        // sets the separator, size, alpha and gravity so no previous style lingers.
        if (data.theme == "footer") {
            view.findViewById<View>(R.id.top_separtator).visibility = View.VISIBLE
            view.findViewById<View>(R.id.top_separtator).setBackgroundColor(AppColor.separatorColor(this).toInt())
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).textSize = 12F
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).alpha = 0.5F
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).gravity = Gravity.START
        } else if (data.theme == "header") {
            view.findViewById<View>(R.id.top_separtator).visibility = View.GONE
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).textSize = 14F
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).alpha = 1F
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).gravity = Gravity.CENTER
        } else {
            view.findViewById<View>(R.id.top_separtator).visibility = View.GONE
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).textSize = 14F
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).alpha = 1F
            view.findViewById<EllipsizingTextView>(R.id.ellipsizing_text).gravity = Gravity.START
        }
    }
}

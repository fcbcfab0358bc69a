/*
 * Shows a message row with a title, body text, top-right text, an image and an optional badge.
 * Whether the badge is shown depends on showBadgeState, which starts from the parsed data.badge. A
 * tap opens the link, clears that state and requests a redraw, so configureView runs again in its
 * no-badge form. That form shows a chevron and uses the normal top-right text color. contentHash
 * mixes the badge state into the base hash.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.Color
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiBadgeParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiMessageWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiMessageWidget (val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier(): Int { return R.layout.classi_message_widget }
    val data = DataStructureClassiMessageWidget(obj)

    /**
     * The click handler below is the only code here that changes this, and it only sets it to
     * null.
     */
    var showBadgeState: DataStructureClassiBadgeParticle? = data.badge

    override fun configureView(view: View) {

        this.customSeparator = SeparatorSettings(64f, 16f)

        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                openLink(data.link)
                showBadgeState = null
                // The redraw is needed so the view is rebound with the badge hidden; clearing the
                // field alone changes nothing on screen.
                request_redraw.invoke()
            }
        })

        view.findViewById<TextView>(R.id.top_right_text).text = data.topRightText
        view.findViewById<TextView>(R.id.top_right_text).setWidgetStyle(data.topRightText_style(this))

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.text).text = data.text
        view.findViewById<TextView>(R.id.text).setWidgetStyle(data.text_style(this))

        (view.findViewById(R.id.text) as TextView).maxLines = data.maxLines

        (view.findViewById(R.id.image) as ImageHolder).setImage(data.image)

        if (showBadgeState != null) {
            (view.findViewById(R.id.badge) as CircleButton).outer_size = 20f
            // Both colors may be null; they fall back to the highlight color for the background
            // and white for the text.
            val bgcolor = showBadgeState!!.backgroundColor
            val txtcolor = showBadgeState!!.textColor

            (view.findViewById(R.id.badge) as CircleButton).setSettings(CircleButton.SettingsText(
                    title = showBadgeState!!.title,
                    background = bgcolor ?: AppColor.highlightColor(this),
                    text_color = (txtcolor ?: AppColor.white())
            ))

            view.findViewById<CircleButton>(R.id.badge).visibility = View.VISIBLE
            // While a badge is shown, the top-right text takes the highlight color so it matches
            // the badge.
            view.findViewById<ImageHolder>(R.id.continue_button).backgroundColor = Color.TRANSPARENT
            view.findViewById<TextView>(R.id.top_right_text).textColor = AppColor.highlightColor(this).toInt()

        } else {
            view.findViewById<CircleButton>(R.id.badge).visibility = View.GONE
            view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))
            // Without a badge, the top-right text uses its style's color or, if that is null, the
            // app text color.
            view.findViewById<TextView>(R.id.top_right_text).textColor = (data.topRightText_style(this).text_color ?: AppColor.textColor(this)).toInt()
        }
    }

    /**
     * Adds 1 when a badge state exists and 2 otherwise; the initializer runs during construction,
     * after showBadgeState is set from data.badge.
     */
    override var contentHash: Int = (this as Widget).contentHash + if (showBadgeState != null) 1 else 2
}

/*
 * Shows a contact row with a title, a subtitle, an image whose size and mask follow imageShape,
 * and an optional badge. Data is parsed from JSON at construction and bound in configureView. A
 * tap opens the parsed link, and the row uses a full-width separator.
 */
package nl.brileto.designtest.eiwidgets

import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiContactWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setMaskShapeBasedOnName
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class EiContactWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent)
{
    val data = DataStructureEiContactWidget(obj)

    override fun configureView(view: View)
    {
        preloadLink(data.link)
        customSeparator = SeparatorSettings.full()
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        // "big_round" gives a 60dp square image and any other shape gives 40dp, converted to
        // pixels with this view's context.
        var params: FrameLayout.LayoutParams?
        if (data.imageShape == "big_round")
            params = FrameLayout.LayoutParams(view.context.convertDpToPixel(60.0f), view.context.convertDpToPixel(60.0f))
        else
            params = FrameLayout.LayoutParams(view.context.convertDpToPixel(40.0f), view.context.convertDpToPixel(40.0f))
        // New params are set on every bind, so a size from an earlier bind does not remain.
        view.findViewById<ImageHolder>(R.id.image).layoutParams = params

        // The mask follows the same imageShape name that chose the size above.
        view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMaskShapeBasedOnName(data.imageShape)

        view.setOnClickListener { openLink(data.link) }

        if (data.badge != null)
        {
            view.findViewById<BadgeIcon>(R.id.badge).setParticle(
                badge = data.badge,
                badge_style = (data.badge_style(this)).copy(max_lines = 2),
                node = this
            )
            view.findViewById<BadgeIcon>(R.id.badge).visibility = View.VISIBLE
            view.findViewById<BadgeIcon>(R.id.badge).ellipsize = TextUtils.TruncateAt.END
        }
        else
        {
            // GONE, not INVISIBLE, so a row without a badge keeps no empty space for it.
            view.findViewById<BadgeIcon>(R.id.badge).visibility = View.GONE
        }

    }

    override fun viewResourceIdentifier(): Int = R.layout.ei_contact_widget
}

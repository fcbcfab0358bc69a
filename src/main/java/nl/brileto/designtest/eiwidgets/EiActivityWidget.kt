/*
 * Shows an activity row built from a JSON object. The object is parsed once into a data structure
 * at construction, and configureView copies that data onto the layout named by
 * viewResourceIdentifier. A tap opens the parsed link, and the ripple press effect appears only
 * when that link is defined. The icon and its caption appear only when the data has an icon.
 */
package nl.brileto.designtest.eiwidgets

import android.graphics.Color
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiActivityWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.setMaskShapeBasedOnName
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class EiActivityWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent)
{
    /**
     * Parsed once here; each configureView call reads from it and does not parse obj again.
     */
    val data = DataStructureEiActivityWidget(obj)

    override fun configureView(view: View)
    {
        preloadLink(data.link)
        customSeparator = SeparatorSettings(72.0f, 16.0f)
        // Without a defined link the background is cleared to transparent, so the row shows no
        // press effect.
        if (data.link.isDefined) view.setRipple(this) else view.setBackgroundColor(Color.TRANSPARENT)
        preloadLink(data.link)
        // The listener is set whether or not the link is defined; what happens for an undefined
        // link is up to openLink.
        view.setOnClickListener {
            openLink(data.link)
        }
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        // Hidden for blank titles, so a title like "  " counts as empty.
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(!data.title.isBlank())

        view.findViewById<TextView>(R.id.text).text = data.text
        view.findViewById<TextView>(R.id.text).setWidgetStyle(data.text_style(this))

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMaskShapeBasedOnName(data.imageShape)

        // The chevron takes the text color of this node, so it follows the same theme as the
        // labels.
        view.findViewById<ImageHolder>(R.id.continue_button).setIcon(
            "cl_chevron_right",
            30,
            AppColor.textColor(this)
        )

        // Both branches set the icon and its caption together, so a later bind undoes an earlier
        // visible or hidden state and the caption never shows without the icon.
        if (data.icon != null)
        {
            // Outer and inner sizes are equal, both 16.0f.
            view.findViewById<CircleButton>(R.id.icon).outer_size = 16.0f
            view.findViewById<CircleButton>(R.id.icon).inner_size = 16.0f
            view.findViewById<CircleButton>(R.id.icon).setIconParticle(
                data.icon,
                this
            )
            view.findViewById<CircleButton>(R.id.icon).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.icon_text).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.icon_text).text = data.iconText
        }
        else
        {
            view.findViewById<CircleButton>(R.id.icon).visibility = View.GONE
            view.findViewById<TextView>(R.id.icon_text).visibility = View.GONE
        }

    }


    override fun viewResourceIdentifier(): Int = R.layout.ei_activity_widget
}

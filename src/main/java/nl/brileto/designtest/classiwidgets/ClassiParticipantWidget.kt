/*
 * Shows a participant row from a JSON object parsed once into data: a title and subtitle with
 * their styles, an image, a chevron and an optional small icon button. The row's link is preloaded
 * when the view is configured, and a tap on the whole row opens that same link.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiParticipantWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiParticipantWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiParticipantWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_participant_widget
    }


    override fun configureView(view: View) {
        this.customSeparator = SeparatorSettings(64f, 16f)
        // Preloads the link before the click listener is set, so the tap below opens an already
        // requested link.
        this.preloadLink(data.link)
        view.setOnClickListener {
            openLink(data.link)
        }

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))

        // With no icon the button is set to GONE, so it takes no space in the layout.
        if (data.icon != null) {
            view.findViewById<CircleButton>(R.id.icon).outer_size = 20f
            view.findViewById<CircleButton>(R.id.icon).setIconParticle(data.icon, this)
            view.findViewById<CircleButton>(R.id.icon).visibility = View.VISIBLE
        } else {
            view.findViewById<CircleButton>(R.id.icon).visibility = View.GONE
        }

    }
}

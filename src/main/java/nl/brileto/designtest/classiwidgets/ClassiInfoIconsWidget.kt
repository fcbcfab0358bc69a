/*
 * Shows a title, a subtitle and up to two icon-and-text pairs, plus a chevron that appears only
 * when a link is defined. configureView sets the texts and their styles first, then the chevron
 * and the link handling, and finally each optional icon. A missing icon hides its button.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInfoIconsWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiInfoIconsWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiInfoIconsWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_info_icons_widget

    override fun configureView(view: View) {
        // The separator is assigned inside configureView rather than at construction, so it is set
        // again each time the view is configured.
        customSeparator = SeparatorSettings.padding()

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        view.findViewById<TextView>(R.id.icon1_text).text = data.icon1Text
        view.findViewById<TextView>(R.id.icon1_text).setWidgetStyle(data.icon1Text_style(this))
        view.findViewById<TextView>(R.id.icon2_text).text = data.icon2Text
        view.findViewById<TextView>(R.id.icon2_text).setWidgetStyle(data.icon2Text_style(this))

        // The chevron uses icon size 30 and is tinted with the widget's text colour.
        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))
        // The chevron is hidden when the link is not defined, but the click listener below is
        // attached in every case.
        view.findViewById<ImageHolder>(R.id.continue_button).setIsVisibleBool(data.link.isDefined)

        preloadLink(data.link)
        view.setOnClickListener {
            openLink(data.link)
        }

        // The sizes are set before setIconParticle, and the button is made visible only after
        // that. A null icon sets GONE, so the button takes no layout space. icon2 below follows
        // the same steps.
        if(data.icon1 != null) {
            view.findViewById<CircleButton>(R.id.icon1).outer_size = 24f
            view.findViewById<CircleButton>(R.id.icon1).inner_size = 16f
            view.findViewById<CircleButton>(R.id.icon1).setIconParticle(data.icon1, this)
            view.findViewById<CircleButton>(R.id.icon1).setVisibility(View.VISIBLE)
        } else {
            view.findViewById<CircleButton>(R.id.icon1).setVisibility(View.GONE)
        }

        if(data.icon2 != null) {
            view.findViewById<CircleButton>(R.id.icon2).outer_size = 24f
            view.findViewById<CircleButton>(R.id.icon2).inner_size = 16f
            view.findViewById<CircleButton>(R.id.icon2).setIconParticle(data.icon2, this)
            view.findViewById<CircleButton>(R.id.icon2).setVisibility(View.VISIBLE)
        } else {
            view.findViewById<CircleButton>(R.id.icon2).setVisibility(View.GONE)
        }
    }
}

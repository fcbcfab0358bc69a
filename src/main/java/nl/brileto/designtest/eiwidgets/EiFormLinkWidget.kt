/*
 * Renders a tappable row with a title and a right chevron, where a tap opens the parsed link. The
 * title and the chevron share `AppColor.textColor`, so they always match.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiFormLinkWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRippleTransparentWhite
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class EiFormLinkWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureEiFormLinkWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_form_link_widget
    }

    override fun configureView(view: View) {
        preloadLink(data.link)

        customSeparator = SeparatorSettings.full()

        // `toInt` turns the colour value into the integer `setTextColor` expects.
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.title).text = data.title

        view.setOnClickListener { openLink(data.link) }

        // Touch feedback is always applied, whether or not the link is defined.
        view.setRippleTransparentWhite()

        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))

    }

}

/*
 * Shows an ad banner: text and image come from the parsed JSON, and a tap anywhere on the view
 * opens the parsed link.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiAdWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class EiAdWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent)
{
    val data = DataStructureEiAdWidget(obj)

    override fun configureView(view: View)
    {
        view.findViewById<TextView>(R.id.ad_text).text = data.adText
        preloadLink(data.link)
        view.findViewById<TextView>(R.id.ad_text).setWidgetStyle(data.adText_style(this))
        // The background is derived from the node's own background color through
        // makeDarker(-0.05f), not a fixed color, so it follows the theme.
        view.setBackgroundColor(AppColor.backgroundColor(this).makeDarker(-0.05f).toInt())
        view.findViewById<ImageHolder>(R.id.ad_image).setImage(data.image)
        view.setOnClickListener { openLink(data.link) }
    }

    override fun viewResourceIdentifier(): Int = R.layout.ei_ad_widget
}

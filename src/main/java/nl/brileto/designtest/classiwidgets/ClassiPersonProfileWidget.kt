/*
 * Binds one person profile entry from JSON onto the classi_person_profile_widget layout: the
 * constructor parses obj into a data holder, and configureView copies its link, title, subtitle
 * and image into the inflated view.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiPersonProfileWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class ClassiPersonProfileWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiPersonProfileWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_person_profile_widget

    override fun configureView(view: View) {

        // The link is preloaded as soon as the view is configured, before any tap opens it.
        preloadLink(data.link)

        view.setOnClickListener {
            openLink(data.link)
        }

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        // An empty subtitle hides the view instead of leaving a blank line.
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.isNotEmpty())
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

    }


}

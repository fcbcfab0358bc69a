/*
 * Binds a single person row from JSON onto the classi_person_widget layout and makes the whole row
 * open the person's link when tapped. configureView sets a custom separator for this widget, fills
 * in the image, title and subtitle, and adds a right chevron tinted with the widget's text colour.
 * It then picks an image mask based on the imageShape value.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiPersonWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class ClassiPersonWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiPersonWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_person_widget

    override fun configureView(view: View) {

        // The separator settings are assigned on each configureView call, before the rest of the
        // view is bound.
        customSeparator = (
            Widget.SeparatorSettings(
                92f,
                0f
            )
        )

        view.setOnClickListener {
            openLink(data.link)
        }

        view.findViewById<ImageHolder>(R.id.image).backgroundColor = AppColor.lightgrey().toInt()
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.isNotEmpty())
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))

        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))

        // Only the exact string "round" gives the circular mask. Any other value, including a
        // different case, uses a solid black colour drawable as the mask.
        if (data.imageShape == "round") {
            view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMask(R.drawable.simple_circle)
        } else {
            view.findViewById<MaskableFrameLayout>(R.id.imageMask).setMask(ColorDrawable(Color.BLACK))
        }

    }


}

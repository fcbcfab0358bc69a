/*
 * Renders a list row with a title, an optional subtitle, a value, an image, an optional icon and
 * an optional chevron, all taken from one JSON object. The JSON is parsed once into a
 * DataStructureClassiKeyValueWidget when the widget is built. configureView then binds each parsed
 * field onto the layout from viewResourceIdentifier. The link is preloaded for every row, but only
 * rows with a defined link get a ripple and a tap handler.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiKeyValueWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiKeyValueWidget (val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier(): Int { return R.layout.classi_key_value_widget }
    val data = DataStructureClassiKeyValueWidget(obj)

    override fun configureView(view: View) {

        this.customSeparator = SeparatorSettings.padding()

        // This runs whether or not the link is defined; only the ripple and the click listener
        // below depend on isDefined.
        this.preloadLink(data.link)

        if (data.link.isDefined) {

            view.setRipple(this)

            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    openLink(data.link)
                }
            })
        }

        // A blank value (empty or whitespace only) still leaves the view visible, with empty text
        // and the value style copied with the placeholder color as its text color.
        if (data.value.isBlank()) {
            view.findViewById<TextView>(R.id.value).visibility = View.VISIBLE
            (view.findViewById(R.id.value) as TextView).text = ""
            view.findViewById<TextView>(R.id.value).setWidgetStyle(data.value_style(this).copy(text_color = AppColor.placeholderColor(this)))
        } else {
            view.findViewById<TextView>(R.id.value).visibility = View.VISIBLE
            (view.findViewById(R.id.value) as TextView).text = data.value
            view.findViewById<TextView>(R.id.value).setWidgetStyle(data.value_style(this))
        }

        // The chevron is drawn at size 30 in the placeholder color; GONE keeps it from taking
        // layout space.
        if (data.hasChevron) {
            view.findViewById<ImageHolder>(R.id.chevron_right).visibility = View.VISIBLE
            (view.findViewById(R.id.chevron_right) as ImageHolder).setIcon("cl-chevron-right", 30, AppColor.placeholderColor(this))
        } else {
            view.findViewById<ImageHolder>(R.id.chevron_right).visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.title).setText(data.title)
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        view.findViewById<TextView>(R.id.subtitle).setText(data.subtitle)
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        // Only an empty subtitle hides the view; a whitespace-only subtitle stays visible, unlike
        // the isBlank test used for the value.
        view.findViewById<TextView>(R.id.subtitle).setIsVisibleBool(data.subtitle.length > 0)

        (view.findViewById(R.id.image) as ImageHolder).setImage(data.image)
        (view.findViewById<MaskableFrameLayout>(R.id.imageMask)).setIsVisibleBool(data.image.length > 0)

        // The button sizes are set before setIconParticle; a null icon hides the button entirely.
        if (data.icon != null) {
            (view.findViewById(R.id.icon) as CircleButton).outer_size = 40f
            (view.findViewById(R.id.icon) as CircleButton).inner_size = 32f
            (view.findViewById(R.id.icon) as CircleButton).setIconParticle(data.icon, this)
            view.findViewById<CircleButton>(R.id.icon).visibility = View.VISIBLE
        } else {
            view.findViewById<CircleButton>(R.id.icon).visibility = View.GONE
        }
    }
}

/*
 * Builds a tappable reaction row from a JSON object: a disabled, rounded input field showing the
 * title as its hint, plus an optional camera icon. Tapping the row opens data.link with image set
 * to "close", and tapping the icon opens data.photoLink with image set to "open". All colors come
 * from the widget's own background and text colors.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View

import kotlinx.android.synthetic.main.ei_input_reaction_widget.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiReactionWidget
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.hintTextColor
import org.json.JSONObject

class EiReactionWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiReactionWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_input_reaction_widget
    }

    override fun configureView(view: View) {
        this.preloadLink(data.link)

        // The row uses -0.05f and the field uses 0.05f on the same background color, so the two
        // are shifted in opposite directions.
        view.setBackgroundColor(AppColor.backgroundColor(this).makeDarker(-0.05f).toInt())
        view.add_image.setIcon("md-photo-camera", 20, AppColor.textColor(this))

        view.input_field.hint = data.title

        // The field takes no text input, so the row acts as a button.
        view.input_field.isEnabled = false
        view.input_field.background = AppColor.backgroundColor(this).makeDarker(0.05f).toDrawable()
        view.input_field.hintTextColor = AppColor.textColor(this).toInt()
        view.input_field.setRoundedBackground(AppColor.backgroundColor(this).makeDarker(0.25f), AppColor.black(), 0, 10.0f)

        view.setOnClickListener {
            // This writes into data.link's own parameters map, so the value stays set on that link
            // after the tap.
            data.link.parameters["image"] ="close"


            AlmaLog.d(" ${data.link} test")
            openLink(data.link)
        }

        // isDefined decides whether the camera icon is shown at all.
        if (data.photoLink.isDefined) {
            view.add_image.visibility = View.VISIBLE
            view.add_image.setOnClickListener {
                data.photoLink.parameters["image"] ="open"

                AlmaLog.d(" ${data.photoLink} test")
                openLink(data.photoLink)
            }
        } else {
            view.add_image.visibility = View.GONE
            view.add_image.setOnClickListener {
                data.photoLink.parameters["image"] ="open"

                AlmaLog.d(" ${data.photoLink} test")

                openLink(data.photoLink)
            }
        }

    }
}

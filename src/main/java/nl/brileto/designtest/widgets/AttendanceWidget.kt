/*
 * Shows a JSON-configured row with an image, a title, a subtitle and a switch, and submits the
 * switch state as form data under submit_name. configureView binds the fields to the inflated view
 * and wires the switch so that each user toggle stores the new value and opens the onchange link.
 * onMessage then applies the callback's outcome: a result carrying submit_name sets the switch,
 * while an error flips it back. The reverting flag is shared between onMessage and the switch
 * listener so that the flip-back does not open onchange again.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import kotlinx.android.synthetic.main.attendance_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class AttendanceWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val obj = obj
    /**
     * True only while onMessage flips the switch back after an error, which stops the listener
     * from opening onchange for that change.
     */
    private var reverting = false
    override fun formData(): FormData {
        val form = FormData()
        // The boolean is sent as text, so a checked switch gives "true" under submit_name.
        form.put(submit_name, if(value) "true" else "false")
        return form
    }

    val submit_name  = obj.getStringWithDefault("submit_name", "")
    val title        = obj.getStringWithDefault("title", "")
    val subtitle     = obj.getStringWithDefault("subtitle", "")
    var value        = obj.optBoolean("value", false)
    val image        = obj.getStringWithDefault("image", "")
    val mask         = obj.optBoolean("mask", true)
    val onchange     = obj.optLink("onchange")
    val link         = obj.optLink("link")

    override fun configureView(view: View) {
        preloadLink(link)
        view.imageView.backgroundColor = AppColor.lightgrey().toInt()

        view.imageView.setImage(image)
        view.title.text = title
        view.subtitle.text = subtitle
        // Clears any listener from an earlier binding, because setting isChecked on the next line
        // would otherwise run it and open onchange.
        view.switch_button.setOnCheckedChangeListener { buttonView, isChecked ->  }
        view.switch_button.isChecked = value


        if(mask) {
            view.maskView.setMask(R.drawable.egg)
            view.imageView.setBackgroundColor(AppColor.imageMaskBackground().toInt())
        } else {
            view.maskView.setMask(ColorDrawable(Color.BLACK))
        }
        view.maskView.setOnClickListener {
            val link = Link.openImage(image)
            openLink(link)
        }
        // Attached only after the initial isChecked, so binding the view does not count as a user
        // change.
        view.switch_button.setOnCheckedChangeListener { buttonView, isChecked ->
            value = isChecked
            if(!reverting) openLink(onchange)
        }

        if(link.isDefined()) {
            view.textholder.setRipple(this)
            view.textholder.setOnClickListener { openLink(link) }
        }

    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.attendance_widget
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        if(message.type == WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK) {
            val result = message.parameters["result"] as? JSONObject
            val error = message.parameters["error"] as? String
            if(result != null) {
                if(result.has(submit_name)) {
                    val view = view
                    if(view != null) {
                        value = result.getBoolean(submit_name)
                        view.switch_button.isChecked = value
                    }
                }
            }
            else if(error != null) {
                val view = view
                if(view != null) {
                    // On error the last toggle is undone by inverting value, not by reading a
                    // value from the response.
                    value = !value
                    reverting = true
                    view.switch_button.isChecked = value
                    reverting = false
                }
            }
        }
    }

}

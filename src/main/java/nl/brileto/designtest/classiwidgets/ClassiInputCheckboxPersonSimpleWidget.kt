/*
 * Renders a person row with an image, title, subtitle and a switch that works as a boolean form
 * input. The switch holds the state: tapping the row toggles it, and its checked-change listener
 * copies the new state into current_value and fires the onchange link. formData then reports
 * current_value under submitName as "true" or "false". It also logs the value with the widget's
 * uuid and content hash.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCheckboxPersonSimpleWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setSwitchColors
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInputCheckboxPersonSimpleWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier() = R.layout.classi_input_checkbox_person_simple_widget

    val data = DataStructureClassiInputCheckboxPersonSimpleWidget(obj)
    /**
     * Every assignment is logged with the widget's uuid before the value is stored, including
     * assignments from the switch listener.
     */
    var current_value = data.value
        set(value) {
            AlmaLog.d("fuuuu ${this.uuid} $value")
            field = value
        }
    override val submitName: String get() = data.submit_name

    override fun configureView(view: View) {
        this.customSeparator = SeparatorSettings(84f, 16f)
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        view.findViewById<SwitchCompat>(R.id.checkbox).setSwitchColors(
            thumb_active_color = AppColor.contrastColor(this),
            thumb_inactive_color = AppColor("#EEEEEE"), // always same
            track_active_color = AppColor.contrastColor(this).makeLighter(0.2f),
            track_inactive_color = AppColor("#BBBBBB")) // always same
        // no-op listener so restoring the checked state below triggers nothing
        view.findViewById<SwitchCompat>(R.id.checkbox).setOnCheckedChangeListener {_, _ ->  }
        // The real listener is attached only after this line. If it were attached earlier,
        // configuring the view would fire onchange whenever the restored state differs from the
        // switch's current state.
        view.findViewById<SwitchCompat>(R.id.checkbox).isChecked = current_value
        view.setOnClickListener {
            // A tap anywhere on the row goes through toggle, so the switch listener, not this
            // click handler, updates current_value.
            view.findViewById<SwitchCompat>(R.id.checkbox).toggle()
        }
        // This replaces the no-op listener. From here on, every state change, whether from a
        // direct tap on the switch or a row tap, stores the value and opens the onchange link.
        view.findViewById<SwitchCompat>(R.id.checkbox).setOnCheckedChangeListener { _, isDone ->
            current_value = isDone
            AlmaLog.d("setOnCheckedChangeListener ${this.uuid}  ${this.contentHash} ${current_value}")
            this.openLink(data.onchange)
        }
        view.setRipple(this)

    }

    override fun formData(): FormData {
        val data = super.formData()
        data.put(submitName, if(current_value) "true" else "false")
        AlmaLog.d("Output  ${this.uuid} ${this.contentHash} ${current_value}")
        return data
    }
}

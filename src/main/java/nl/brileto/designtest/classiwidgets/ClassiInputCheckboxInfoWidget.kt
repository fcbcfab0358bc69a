/*
 * Renders a tappable title and subtitle row that works as a boolean form input. The starting state
 * comes from the parsed data. Each tap flips current_value, redraws the checkmark icon, fires the
 * onchange link and clears the widgets named by onfocusClearGroup. formData later reports the
 * flipped value under submitName, so what is sent reflects the taps rather than the original JSON.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCheckboxInfoWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInputCheckboxInfoWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier() = R.layout.classi_input_checkbox_info_widget

    val data = DataStructureClassiInputCheckboxInfoWidget(obj)
    /**
     * Holds the live state. It is set only once, at construction, so running configureView again
     * keeps the toggled value.
     */
    var current_value = data.value
    override val submitName: String get() = data.submit_name

    override fun configureView(view: View) {
        this.customSeparator = SeparatorSettings(62f, 0f)
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        updateCheckmark(view)
        view.setOnClickListener {
            // The value is flipped before the redraw so that updateCheckmark reads the new state.
            current_value = !current_value
            updateCheckmark(view)
            this.openLink(data.onchange)
            this.clearWidgetsWithName(data.onfocusClearGroup)
        }

    }

    private fun updateCheckmark(view: View) {
        if (current_value) {
            view.findViewById<ImageHolder>(R.id.checkbox).setIcon("cl_checkbox_circle_fill", 24, AppColor.contrastColor(this))
        } else {
            view.findViewById<ImageHolder>(R.id.checkbox).setIcon("cl_checkbox_circle", 24, AppColor.contrastColor(this))
        }
    }

    override fun formData(): FormData {
        val data = super.formData()
        // The boolean is added as the string "true" or "false" to whatever the base class has
        // already collected.
        data.put(submitName, if(current_value) "true" else "false")
        return data
    }
}

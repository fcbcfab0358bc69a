/*
 * Renders a titled switch bound to a boolean value, which is submitted as "true" or "false" under
 * submit_name. Toggling it, directly or by tapping the row, stores the new state; if an onchange
 * link is defined, the link is opened and the switch is disabled. An UPDATE_VALUE_FROM_CALLBACK
 * message then applies a returned value, or reverts the toggle on error, and enables the switch
 * again.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class InputEditCheckboxWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val title = obj.getStringWithDefault("title", "")
    /**
     * This is changed by the switch listener and by callback results, and formData reads it at
     * submit time.
     */
    var value = obj.optBoolean("value", false)
    val onchange = obj.optLink("onchange")

    override fun formData(): FormData {
        val formData = FormData()
        formData.put(submit_name, if (value) "true" else "false")
        return formData
    }

    override fun viewResourceIdentifier() = R.layout.input_edit_checkbox_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = title

        // Tapping anywhere on the row flips the switch, which runs the same change listener as a
        // direct toggle.
        view.setOnClickListener {
            view.findViewById<Switch>(R.id.switch_button).setChecked(!view.findViewById<Switch>(R.id.switch_button).isChecked())
        }
        view.setRipple(this)

        // Set the checked state while a no-op listener is attached, then attach the real listener
        view.findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener { _, _ -> }
        // Setting isChecked fires the listener, so without the no-op in place, binding the view
        // would rewrite value and could open the onchange link.
        view.findViewById<Switch>(R.id.switch_button).isChecked = value
        view.findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
                value = isChecked
                // Because of the enabled check, changes made while the switch is disabled, such as
                // those in onMessage, update value without opening the link again.
                if (onchange.isDefined() && button.isEnabled) {
                    // Execute onchange callback
                    openLink(onchange)
                    // Disable switch until callback has completed
                    view.findViewById<Switch>(R.id.switch_button).isEnabled = false
                }
            }
        })
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        when (message.type) {
            WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK -> {
                val data = message.parameters["result"] as? JSONObject
                val error = message.parameters["error"] as? String
                if (data != null) {
                    // A result without submit_name leaves value untouched, but the switch is still
                    // enabled again below.
                    if (data.has(submit_name)) {
                        view?.apply {
                            value = data.getBoolean(submit_name)
                            findViewById<Switch>(R.id.switch_button).isChecked = value
                            // Enable again
                            findViewById<Switch>(R.id.switch_button).isEnabled = true
                        }
                    }
                    // Enable again
                    view?.apply {
                        findViewById<Switch>(R.id.switch_button).isEnabled = true
                    }
                } else if (error != null) {
                    // No values received, so undo change
                    view?.apply {
                        // value holds the toggled state, so this restores the previous one: a
                        // switch turned on (value true) is set off, and the listener, running
                        // while the switch is disabled, sets value back to false.
                        findViewById<Switch>(R.id.switch_button).isChecked = !value
                        // Enable again
                        findViewById<Switch>(R.id.switch_button).isEnabled = true
                    }
                }
            }
            else -> {
            }
        }

    }
}

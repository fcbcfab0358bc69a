/*
 * Renders a titled text input paired with a switch that swaps the field's own text for a parent
 * value, and submits whichever one applies. configureView styles the views and then calls
 * updateState. updateState syncs the views from currentValue and currentOverride and installs the
 * switch and popup listeners. Both listeners change that shared state and push an event into
 * tabswitchObservable, whose subscriber opens data.onchange. formData reads the same state.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import java.util.concurrent.TimeUnit

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputTextOverridableWidget
import nl.brileto.designtest.elements.PopupEdittext
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setSwitchColors
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DebounceHolder

import org.jetbrains.anko.hintTextColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ClassiInputTextOverridableWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    private val data = DataStructureClassiInputTextOverridableWidget(obj)

    /**
     * These mirror what the field and switch show; the listeners and formData read and write them,
     * so they must change together.
     */
    private var currentValue = data.valueText
    private var currentOverride = data.valueOverride
    /**
     * Both listeners push into this holder, which is built with a 500 ms window; the subscriber
     * set in configureView opens data.onchange.
     */
    private val tabswitchObservable = DebounceHolder<String>(500, TimeUnit.MILLISECONDS)
    /**
     * The init block replaces Int.MAX_VALUE once, from the initial values only. The override
     * flag's hash is multiplied by 1000, and the Int sum wraps on overflow.
     */
    override var contentHash = Int.MAX_VALUE
    /**
     * Keeps the user's own text while overriding: it is saved from the field when the switch turns
     * on and written back when it turns off.
     */
    var resetValue: String = data.valueText
    init {
        contentHash = data.submitNameText.hashCode() + currentValue.hashCode() + currentOverride.hashCode() * 1000
    }

    override fun configureView(view: View) {
        customSeparator = SeparatorSettings.padding()

        tabswitchObservable.subscribe {
            AlmaLog.d("ONCHANGE")
            openLink(data.onchange)
        }

        view.findViewById<TextView>(R.id.title).text = data.title
        // An empty title hides the title view.
        view.findViewById<TextView>(R.id.title).setIsVisibleBool(data.title.isNotEmpty())
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<TextView>(R.id.label_title).text = data.titleOverride
        view.findViewById<TextView>(R.id.label_title).setWidgetStyle(data.titleOverride_style(this))

        // A tap anywhere on the row opens the input popup, not just a tap on the field.
        view.setOnClickListener {
            view.findViewById<PopupEdittext>(R.id.inputField).openPopup()
        }

        view.findViewById<PopupEdittext>(R.id.inputField).setFormatType(data.formatName, data.formatType)
        // Multiline input gets unlimited lines; otherwise the field is capped at one line.
        view.findViewById<PopupEdittext>(R.id.inputField).maxLines = if (data.multiline) Int.MAX_VALUE else 1
        // A blank placeholder falls back to "-".
        view.findViewById<PopupEdittext>(R.id.inputField).hint = if (data.placeholder.isNotBlank()) data.placeholder else "-"

        view.findViewById<PopupEdittext>(R.id.inputField).hintTextColor = AppColor.editable(this).toInt()
        view.findViewById<PopupEdittext>(R.id.inputField).textColor = AppColor.textColor(this).toInt()
        view.findViewById<PopupEdittext>(R.id.inputField).textSize = 18F
        view.findViewById<PopupEdittext>(R.id.inputField).background = ColorDrawable(AppColor.transparent().toInt())
        view.findViewById<PopupEdittext>(R.id.inputField).setKeyboardType(data.keyboardType, data.multiline, false)
        
        AlmaLog.d("Focus ${view.findViewById<PopupEdittext>(R.id.inputField).hasFocus()}")


        updateState(view)

        view.findViewById<SwitchCompat>(R.id.checkbox).setSwitchColors(AppColor.contrastColor(this), AppColor("#EEEEEE"), AppColor.contrastColor(this).makeLighter(0.2F), AppColor("#BBBBBB"))
    }

    private fun updateState(view: View) {
        // override states without listeners, otherwise this updateState will trigger the listener and run it again.
        view.findViewById<SwitchCompat>(R.id.checkbox).setOnCheckedChangeListener { _, _ -> }
        view.findViewById<SwitchCompat>(R.id.checkbox).isChecked = currentOverride

        // show correct text in this field.
        if (currentOverride) {
            view.findViewById<PopupEdittext>(R.id.inputField).setSubmitText(data.parentValueText)
        } else {
            view.findViewById<PopupEdittext>(R.id.inputField).setSubmitText(currentValue)
        }


        // then add the listeners again
        view.findViewById<SwitchCompat>(R.id.checkbox).setOnCheckedChangeListener { _, override ->
            if (currentOverride != override) {
                currentOverride = override

                if (override) {
                    // overriding, we will display the parent value
                    resetValue = view.findViewById<PopupEdittext>(R.id.inputField).submitValue
                    currentValue = data.parentValueText

                    view.findViewById<PopupEdittext>(R.id.inputField).setSubmitText(data.parentValueText)
                    view.findViewById<PopupEdittext>(R.id.inputField).clearFocus()
                    view.findViewById<PopupEdittext>(R.id.inputField).invalidate()

                } else {
                    // checkbox disables overriding, resume our old value
                    view.findViewById<PopupEdittext>(R.id.inputField).setSubmitText(resetValue)
                    currentValue = resetValue

                    view.findViewById<PopupEdittext>(R.id.inputField).invalidate()
                }

                tabswitchObservable.onNext("run_onchange")
                activity?.hideKeyboard()
            }
        }

        view.findViewById<PopupEdittext>(R.id.inputField).setNewPopupUpdateValueListener( object : PopupEdittext.OnPopupUpdateValue  {
            override fun onNewValue(value: String) {

                // if user sets the parent value, check the override box
                if (value == data.parentValueText) {
                    currentOverride = true
                    view.findViewById<SwitchCompat>(R.id.checkbox).isChecked = true
                } else if (view.findViewById<SwitchCompat>(R.id.checkbox).isChecked) {
                    // if user changes possibly parentvalue and box is checked, uncheck it
                    currentOverride = false
                    view.findViewById<SwitchCompat>(R.id.checkbox).isChecked = false
                }

                // The typed value is stored even when it matched the parent, so a later switch-off
                // does not lose it.
                currentValue = value
                tabswitchObservable.onNext("run_onchange")
            }
        })
    }


    override fun formData(): FormData {
        // This local data shadows the field, hence this.data on the next lines.
        val data = super.formData()
        // While overriding, the parent value is sent regardless of what was typed.
        data.put(this.data.submitNameText, if (currentOverride) this.data.parentValueText else currentValue)
        // The override flag is sent as the string "true" or "false", not as a boolean.
        data.put(this.data.submitNameOverride, if (currentOverride) "true" else "false")
        return data
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_input_text_overridable_widget
    }

}

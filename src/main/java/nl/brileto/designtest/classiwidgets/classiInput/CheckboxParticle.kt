/*
 * Boolean input shown as a switch. current_value starts from data.value, follows the switch, and
 * is submitted as the string "true" or "false" under submit_name. drawValue builds the switch and
 * makes the whole row toggle it, so onClick has nothing to do. Each change updates the value,
 * clears data.onfocusClearGroup and opens data.onchange.
 */
package nl.brileto.designtest.classiwidgets.classiInput

import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.appcompat.widget.SwitchCompat

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiInputWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCheckboxParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setSwitchColors
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

class CheckboxParticle(parent: ClassiInputWidget, data: DataStructureClassiInputCheckboxParticle) : BaseParticle<DataStructureClassiInputCheckboxParticle>(parent, data) {

    override fun onClick(view: View) {
    }

    override fun formData(formData: FormData): FormData {
        formData.put(data.submit_name, if (current_value) "true" else "false")
        return formData
    }

    /**
     * Holds the live state between redraws; drawValue seeds the switch from it, and the listener
     * below writes it back.
     */
    var current_value: Boolean = data.value

    override fun drawValue(view: View) {
        val switch = SwitchCompat(view.context)
        switch.setSwitchColors(
            thumb_active_color = AppColor.contrastColor(parent),
            thumb_inactive_color = AppColor("#EEEEEE"),
            track_active_color = AppColor.contrastColor(parent).makeLighter(0.2f),
            track_inactive_color = AppColor("#BBBBBB")
        )
        switch.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {}

        })
        // Set before the listener below is attached, so restoring the state does not fire onchange
        // or clear the group.
        switch.isChecked = current_value
        view.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                // Tapping anywhere on the row goes through toggle, which triggers the same
                // listener as a direct tap on the switch.
                switch.toggle()
            }

        })
        // Replaces the listener set above; this is the one that records changes.
        switch.setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                current_value = p1
                // The group is cleared before the onchange link opens.
                parent.clearWidgetsWithName(data.onfocusClearGroup)
                parent.openLink(data.onchange)
            }
        })
        switch.updateLinearLayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            null,
            view.context.convertDpToPixel(16f),
            view.context.convertDpToPixel(16f)
        )
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(switch)
    }
}

/*
 * Renders a boolean form input as a toggle button that restyles itself from an active or an
 * inactive style. The state lives in currentValue, which starts from data.value and is what
 * drawing, validation and submission all read. drawValue builds the view, paints the button once
 * and wires the click handler. Each tap then flips the value, repaints, fires the onchange link
 * and reruns validation, in that order. formData writes the value under submit_name, and isValid
 * asks the same validators.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputButtonParticle
import nl.brileto.designtest.extensions.ButtonObject
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setButtonObject
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.extensions.toTrueOrFalseString
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.setMargin

class ButtonParticle(parent: EiInputWidget, data: DataStructureEiInputButtonParticle) : BaseParticle<DataStructureEiInputButtonParticle>(parent, data) {

    /**
     * Seeded from data.value. Taps change only this copy, and every draw, validation and submit
     * reads it.
     */
    private var currentValue: Boolean = data.value

    override fun isValid(): Boolean {
        val r = currentValue
        // A null result from isValidBoolean means no validator objected, and any non-null result
        // counts as invalid.
        return data.validators.isValidBoolean(r) == null

    }

    override fun formData(formData: FormData): FormData {
        // The value is written as the text from toTrueOrFalseString, not as a boolean.
        formData.put(data.submit_name, currentValue.toTrueOrFalseString())
        return formData
    }

    /**
     * Taps are handled by the button's own listener set in drawValue, so a click on the particle
     * itself does nothing.
     */
    override fun onClick(view: View) {
        // Ignore
    }

    override fun drawValue(view: View) {
        hideTitle(view)
        resetMarginValue(view)

        // Zeroes every margin of the value holder, and reassigning layoutParams makes the holder
        // apply the change.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).let { holder ->
            (holder.layoutParams as ConstraintLayout.LayoutParams).let { layoutParams ->
                layoutParams.setMargin(0)
                holder.layoutParams = layoutParams
            }
        }

        val inflatedView = view.context.inflate(R.layout.ei_input_button_particle)

        inflatedView.findViewById<TextView>(R.id.button_title).text = data.title

        inflatedView.findViewById<TextView>(R.id.button_title).setTextColor(AppColor.textColor(parent).toInt())

        // Title style with its third field set to 12
        inflatedView.findViewById<TextView>(R.id.button_title).setWidgetStyle(data.title_style.invoke(parent).let { it.copy(it.component1(), it.component2(), 12) })

        // Runs before the click listener exists, so the starting value is validated and broadcast
        // on every draw.
        runValidators(inflatedView)

        drawButton(inflatedView)

        inflatedView.findViewById<Button>(R.id.button).setOnClickListener {
            // The value is flipped first, so drawButton, the onchange link and the validators all
            // see the new state.
            currentValue = !currentValue
            drawButton(inflatedView)
            parent.openLink(data.onchange, inflatedView.findViewById<TextView>(R.id.button_title))
            runValidators(inflatedView)
        }

        // Clearing first keeps repeated draws from stacking several button layouts in the holder.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(inflatedView)
    }

    private fun runValidators(inflatedView: View) {
        // If the layout has no title view, nothing happens at all, not even the broadcast.
        // Otherwise the error marker is set or cleared for the current value and the parent is
        // updated.
        inflatedView.findViewById<TextView>(R.id.button_title)?.let { title ->
            when (data.validators.isValidBoolean(currentValue)) {
                null -> inflatedView.findViewById<TextView>(R.id.button_title).error = null
                else -> inflatedView.findViewById<TextView>(R.id.button_title).error = "Invalid value"
            }
            data.validators.broadCastUpdate(parent)
        }
    }

    private fun drawButton(inflatedView: View) {
        // Active inverts the palette: true gives background-coloured text on the base colour, and
        // false gives text-coloured text on the background colour.
        val textColor = if (currentValue) AppColor.backgroundColor(parent) else AppColor.textColor(parent)
        val backgroundColor = if (currentValue) AppColor.baseColor(parent) else AppColor.backgroundColor(parent)

        // Colours set in the chosen style override these defaults. The border reuses the text
        // colour so the outline matches the label.
        val style = if (currentValue) data.buttonActive!! else data.buttonInactive!!

        inflatedView.findViewById<Button>(R.id.button).setButtonObject(
            ButtonObject(
                style.title,
                style.icon,
                borderRadius = 10,
                textColor = style.textColor ?: textColor,
                borderColor = style.textColor ?: textColor,
                borderWidth = 2,
                backgroundColor = style.backgroundColor ?: backgroundColor
            ),
            inflatedView.findViewById<Button>(R.id.button).context
        )
    }

}

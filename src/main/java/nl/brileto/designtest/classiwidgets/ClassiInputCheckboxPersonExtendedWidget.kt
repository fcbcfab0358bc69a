/*
 * Renders a person row with an image, a title, a checkbox icon and a strip of small icon buttons,
 * and works as a boolean form input. Tapping the row flips current_value, redraws the checkmark
 * and fires the onchange link. formData reports the flipped value under submitName. The icon strip
 * is rebuilt from data.icons each time configureView runs.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCheckboxPersonExtendedWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInputCheckboxPersonExtendedWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier() = R.layout.classi_input_checkbox_person_extended_widget

    val data = DataStructureClassiInputCheckboxPersonExtendedWidget(obj)
    var current_value = data.value

    override val submitName: String get() = data.submit_name

    override fun configureView(view: View) {
        this.customSeparator = SeparatorSettings(84f, 16f)
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        updateCheckmark(view)
        view.setOnClickListener {
            current_value = !current_value
            updateCheckmark(view)
            this.openLink(data.onchange)
        }

        // Each icon particle becomes a CircleButton with an inner size of 12 and an outer size of
        // 16. It gets an elevation of 5, so it draws a shadow above the row.
        val points = data.icons.map { icon_particle ->
            val newForm = CircleButton(view.context, null)
            newForm.inner_size = 12f
            newForm.outer_size = 16f
            newForm.setIconParticle(icon_particle, this)
            ViewCompat.setElevation(newForm, 5f)
            newForm
        }
        // one spacer view after each icon
        val spaces = points.map { point ->
            View(view.context).apply{
                layoutParams = LinearLayout.LayoutParams(10,10)
            }
        }
        // Buttons and spacers are interleaved. For example, icons A and B give A, spacer, B,
        // spacer, so a spacer also follows the last icon.
        val matrix = points.zip(spaces).flatMap {
            listOf(it.first, it.second)
        }
        val container = view.findViewById<LinearLayout>(R.id.icons)
        // Clearing first stops a second configureView call on the same view from adding a second
        // copy of the icons.
        container.removeAllViews()
        matrix.forEach {
            container.addView(it)
        }
        // The container is shown only when data.icons produced at least one button.
        container.setIsVisibleBool(points.isNotEmpty())

        view.setRipple(this)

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
        // The base form data is kept, and "true" or "false" is added under submitName.
        data.put(submitName, if(current_value) "true" else "false")
        return data
    }
}

/*
 * Shows a tappable row with an image, title, subtitle and optional extra line, and each tap cycles
 * a selected value through the options in data. configureView fills submit_value with a default
 * when it is empty, the click listener advances it with getNextItemFromOptions, and printIcon
 * crossfades two stacked holders to the selected option's icon. formData submits the value under
 * data.submit_name.
 */
package nl.brileto.designtest.classiwidgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCycleInfoWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCycleOptionParticle
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiInputCycleInfoWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiInputCycleInfoWidget(obj)

    /**
     * Selected option value, read by printIcon and formData.
     */
    var submit_value = data.value

    override fun configureView(view: View) {

        customSeparator = SeparatorSettings(76F, 0F)

        view.findViewById<ImageHolder>(R.id.imageholder).setImage(data.image)

        view.findViewById<ImageHolder>(R.id.imageholder).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.imageholder).errorFallback = R.drawable.placeholder

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle

        view.findViewById<TextView>(R.id.title).text = data.title

        view.findViewById<TextView>(R.id.line1).text = data.line1
        view.findViewById<TextView>(R.id.line1).visibility = if (data.line1.isBlank()) View.GONE else View.VISIBLE

        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.subtitleColor(this).toInt())
        view.findViewById<TextView>(R.id.line1).setTextColor(AppColor.subtitleColor(this).toInt())

        // With no starting value, the first default-only option wins, then the first option, then
        // an empty string; for options [A, B(defaultOnly)] this picks B.
        if (submit_value.isEmpty()) {
            submit_value = data.options.filter { it.defaultOnly }.firstOrNull()?.value
                ?: data.options.firstOrNull()?.value ?: ""
        }

        printIcon(view)


        view.setRipple(this)

        view.setOnClickListener {
            // A value matching no option is treated as sitting at the first option.
            val currentIndex = data.options.indexOf(data.options.firstOrNull { it.value == submit_value } ?: data.options.first())
            // Using the list size as the limit lets the search pass each position once before
            // giving up.
            val next = getNextItemFromOptions(data.options, currentIndex + 1, data.options.size)
            // The onchange link fires only on a real change, which may not happen when every other
            // option is default-only.
            if (submit_value != next.value) {
                openLink(data.onchange)
            }
            submit_value = next.value

            printIcon(view)
        }
    }

    // Skips default-only options, trying at most `limit` more positions
    fun getNextItemFromOptions(options: List<DataStructureClassiInputCycleOptionParticle>, index: Int, limit: Int): DataStructureClassiInputCycleOptionParticle {
        // The modulo wraps past the end: with three options [A(defaultOnly), B, C] and index 3,
        // position 0 holds A, so the search moves on and returns B.
        val option = options[index % (options.size)]

        if (option.defaultOnly && limit > 0) {
            return getNextItemFromOptions(options, index + 1, limit - 1)
        }

        return option
    }

    fun printIcon(view: View) {
        val iconParticle = data.options.firstOrNull { it.value == submit_value } ?: data.options.first()

        // The new icon goes on the hidden top holder, which fades in over the bottom one.
        view.findViewById<ImageHolder>(R.id.iconHolderTop).alpha = 0F
        view.findViewById<ImageHolder>(R.id.iconHolderTop).setIcon(iconParticle.icon?.icon
            ?: "md-android", 30, iconParticle.icon?.color ?: AppColor.contrastColor(this))

        view.findViewById<ImageHolder>(R.id.iconHolder).animate().alpha(0F).apply { duration = 200L }

        view.findViewById<ImageHolder>(R.id.iconHolderTop).animate().alpha(1F).apply { duration = 200L }.setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Once the fade ends, the bottom holder takes the new icon at full opacity and the
                // top is hidden again, restoring the layering for the next change.
                view.findViewById<ImageHolder>(R.id.iconHolder).setIcon(iconParticle.icon?.icon
                    ?: "md-android", 30, iconParticle.icon?.color
                    ?: AppColor.contrastColor(this@ClassiInputCycleInfoWidget))
                view.findViewById<ImageHolder>(R.id.iconHolder).alpha = 1F

                view.findViewById<ImageHolder>(R.id.iconHolderTop).alpha = 0F
            }
        })
    }

    override fun viewResourceIdentifier(): Int = R.layout.classi_input_cycle_info_widget

    override fun formData(): FormData {
        // Adds the selected value to the inherited form data.
        return super.formData().put(data.submit_name, submit_value)
    }
}

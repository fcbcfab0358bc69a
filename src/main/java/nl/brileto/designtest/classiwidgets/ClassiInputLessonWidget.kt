/*
 * Shows a lesson row built from JSON data, with an image, a title, a subtitle, an optional extra
 * line and an option icon. Tapping the click area cycles submit_value to the next option, skipping
 * default-only options. It then opens the onchange link and cross-fades the icon to match. Tapping
 * elsewhere on the row opens the main link. submit_value starts from data.value, gets a fallback
 * in configureView when empty, and formData submits it under submit_name.
 */
package nl.brileto.designtest.classiwidgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCycleOptionParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputLessonWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.find
import org.json.JSONObject

/**
 * It holds a submit_value
 */

class ClassiInputLessonWidget(val obj : JSONObject, parent: Node?) : Widget(obj, parent) {
    
    val data = DataStructureClassiInputLessonWidget(obj)
        
    /**
     * Mutable selection that the click handler updates and formData submits; it holds an option
     * value, or "" when there are no options.
     */
    var submit_value = data.value
    
    override fun configureView(view: View) {
    
        this.customSeparator = Widget.SeparatorSettings(76.0f, 0.0f)
    
        view.find<ImageHolder>(R.id.imageholder).setImage(data.image)
        
        view.find<ImageHolder>(R.id.imageholder).placeholder = R.drawable.placeholder
        view.find<ImageHolder>(R.id.imageholder).errorFallback = R.drawable.placeholder
        
        view.find<TextView>(R.id.subtitle).text = data.subtitle
            
        view.find<TextView>(R.id.title).text = data.title
        view.find<TextView>(R.id.line1).text = data.line1
        // The extra line takes no space when its text is blank or only whitespace.
        view.find<TextView>(R.id.line1).visibility = if (data.line1.isBlank()) View.GONE else View.VISIBLE
        
        
        /**
         * Use styles
         */
        view.find<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())
        view.find<TextView>(R.id.subtitle).setTextColor(AppColor.subtitleColor(this).toInt())
        view.find<TextView>(R.id.line1).setTextColor(AppColor.subtitleColor(this).toInt())
        
        
        // Empty only on first configuration or with no options. With options [A, B(defaultOnly)],
        // the value becomes B; with none marked defaultOnly it becomes A; with no options it stays
        // "".
        if (submit_value.isEmpty()) {
            submit_value = (data.options.filter{it.defaultOnly }.firstOrNull() ?: data.options.firstOrNull())?.value ?: ""
        }
        
        printIcon(view)
        view.setRipple(this)
        view.find<View>(R.id.clickArea).setOnClickListener {
            // A value that matches no option is treated as the first option, so this handler
            // requires at least one option.
            val current = data.options.firstOrNull() { option -> option.value == submit_value } ?: data.options.first()
            val pos = data.options.indexOf(current)
            
            // Starts one past the current option and uses the list size as the skip limit. For [A,
            // B(defaultOnly), C] with A selected, index 1 is B, which is skipped, so C is chosen;
            // from C, index 3 wraps to A.
            submit_value = getNextItemFromOptions(data.options, pos + 1, data.options.size).value
            openLink(data.onchange)
            printIcon(view)
        }
        
        view.setOnClickListener {
            openLink(data.link)
        }
    }

    /**
     * Cycles to the next option, skipping default-only options for at most [limit] steps.
     */
    fun getNextItemFromOptions(options : List<DataStructureClassiInputCycleOptionParticle>, index : Int, limit : Int) : DataStructureClassiInputCycleOptionParticle {
        // The modulo wraps indexes past the end back to the start. When limit reaches 0, the
        // option found there is returned even if it is default-only, so a list made only of
        // default-only options cannot recurse without end.
        val thisOne = options[index % options.size]
        return when {
            (thisOne.defaultOnly && limit > 0) -> getNextItemFromOptions(options, index + 1, limit - 1)
            else -> thisOne
        }
    }
    
    /**
     * Draws the icon for the current submit_value using the same first-option fallback as the
     * click handler, with "md-android" and the contrast colour used when the option has no icon.
     */
    fun printIcon(view : View) {
        val current = data.options.firstOrNull() { option -> option.value == submit_value } ?: data.options.first()
        
        val currentTop = view.find<ImageHolder>(R.id.iconHolderTop)
        // The top layer is drawn invisible first so that only the fade below reveals it.
        currentTop.alpha = 0.0f
        currentTop.setIcon(current.icon?.icon ?: "md-android", 30, current.icon?.color ?: AppColor.contrastColor(this))
        
        view.find<ImageHolder>(R.id.iconHolder).animate().alpha(0.0f).setDuration(200)
        // Both fades run for 200 ms, the bottom layer fading out while the top fades in.
        currentTop.animate().alpha(1.0f).setDuration(200).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Once the fade ends, the icon is copied to the bottom layer, which is made opaque
                // again while the top is hidden, so each call starts from the same layer state.
                view.find<ImageHolder>(R.id.iconHolder).setIcon(current.icon?.icon ?: "md-android", 30, current.icon?.color ?: AppColor.contrastColor(this@ClassiInputLessonWidget))
                view.find<ImageHolder>(R.id.iconHolder).alpha = 1.0f
                currentTop.alpha = 0.0f
            }
        })
    }
    
    override fun formData() = super.formData().put(data.submit_name, submit_value)

    override fun viewResourceIdentifier() = R.layout.classi_input_lesson_widget
}

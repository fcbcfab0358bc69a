/*
 * Provides the shared base for one input particle within an EiInputWidget. Subclasses supply
 * drawing, click handling, validation and form output. The base adds helpers that work on a row
 * view holding titleHolder, title and value_holder_linear. A subclass's drawValue typically hides
 * or draws the title, adjusts the value holder's margins and swaps in its own value view with
 * replaceValueViews.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.AppColor.Companion.textColor

import org.jetbrains.anko.setMargin

abstract class BaseParticle<T : DataStructureEiInputParticle>(val parent: EiInputWidget, val data: T) {

    abstract fun drawValue(view: View)
    abstract fun formData(formData: FormData): FormData
    abstract fun isValid(): Boolean
    abstract fun onClick(view: View)

    /**
     * These default hooks do nothing, so subclasses override only what they need.
     */
    open fun onReload(view: View) {}
    open fun onDestroy(view: View) {}

    fun drawTitle(view: View) {
        view.findViewById<LinearLayout>(R.id.titleHolder).visibility = View.VISIBLE

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setTextColor(textColor(parent).toInt())

        // The title style from data is kept, but its font size is forced to 12.
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(parent).copy(font_size = 12))
        view.findViewById<TextView>(R.id.title).maxLines = 2
    }

    fun hideTitle(view: View) {
        view.findViewById<LinearLayout>(R.id.titleHolder).visibility = View.GONE
    }

    fun removeMarginValueHolder(view: View){
        // value_holder_linear must sit in a ConstraintLayout, or this cast throws
        // ClassCastException.
        val params = (view.findViewById<LinearLayout>(R.id.value_holder_linear).layoutParams as ConstraintLayout.LayoutParams)
        params.setMargin(0)
        view.findViewById<LinearLayout>(R.id.value_holder_linear).layoutParams = params
    }

    fun resetMarginValue(view: View){
        val params = (view.findViewById<LinearLayout>(R.id.value_holder_linear).layoutParams as ConstraintLayout.LayoutParams)
        // This restores 16dp side margins, no top margin and a 6dp bottom margin, each converted
        // to pixels for the device's density. It undoes what removeMarginValueHolder zeroes.
        params.setMargins(view.context.convertDpToPixel(16f), 0,view.context.convertDpToPixel(16f),view.context.convertDpToPixel(6f) )
        view.findViewById<LinearLayout>(R.id.value_holder_linear).layoutParams = params
    }

    fun valueTextColor(): AppColor {
        return textColor(parent)
    }

    fun getInputTextColor(): AppColor {
        // The input text colour is the theme text colour passed through makeDarker(-.05f), while
        // valueTextColor returns that colour unchanged.
        return textColor(parent).makeDarker(-.05f)
    }

    fun replaceValueViews(view: View, inflate: View) {
        // Clearing the holder first keeps repeated drawValue calls from stacking old value views.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(inflate)
    }

}

/*
 * Shows a drop-down choice input inside an input widget and keeps the picked option's value in
 * currentValue for validation and form submission. drawValue builds a spinner whose row 0 is the
 * placeholder and whose rows 1..n are data.options, so spinner position p matches options[p-1] and
 * valueListIncPlaceholder[p]. Each selection updates currentValue or opens links, then re-runs the
 * validators. formData writes currentValue under data.submit_name.
 */
package nl.brileto.designtest.eiwidgets.eiInput

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.EiInputWidget
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputSelectParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor

class SelectParticle(parent: EiInputWidget, data: DataStructureEiInputSelectParticle) :
    BaseParticle<DataStructureEiInputSelectParticle>(parent, data) {
    /**
     * Starts from data.value and is set to an empty string whenever the placeholder row is
     * selected.
     */
    var currentValue = data.value

    // Option values, preceded by an empty entry for the placeholder row
    val valueListIncPlaceholder = listOf("") + data.options.map { it.value }

    override fun formData(formData: FormData): FormData {
        formData[data.submit_name] = currentValue
        return formData
    }

    /**
     * indexOf gives -1 when currentValue matches no option and 0 for the placeholder's empty
     * entry, so only a real option counts as filled. For example, with options a and b and
     * currentValue "b", the index is 2.
     */
    override fun isValid(): Boolean = data.validators.isValidBoolean(valueListIncPlaceholder.indexOf(currentValue) > 0) == null


    override fun drawValue(view: View) {
        hideTitle(view)
        removeMarginValueHolder(view)

        val inflate = view.context.inflate(R.layout.ei_enhanced_spinner_particle)
        inflate.findViewById<TextView>(R.id.label).text = data.title
        val space =  view.context.convertDpToPixel(16f).toInt()

        // Titles stay index-aligned with valueListIncPlaceholder, so one spinner position
        // addresses both lists.
        val list = listOf(data.placeholder) + data.options.map { it.title }
        val inputTextColor = getInputTextColor()
        val adapter = object: ArrayAdapter<String>(view.context,android.R.layout.simple_list_item_1){
            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
               val textView = TextView(view.context)
                textView.text = getItem(position)
                textView.setPadding(space,space,space,space)
                // Zero height hides the placeholder inside the open drop-down, while it can still
                // show as the closed spinner's text.
                if (position == 0) textView.height = 0
                // The row holding the current value is drawn grey to set it apart from the other
                // choices.
                textView.setTextColor(if(position == valueListIncPlaceholder.indexOf(currentValue)) AppColor.grey().toInt() else inputTextColor.toInt())
            return textView
            }

            // Disabling position 0 stops the placeholder from being picked from the list.
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }

            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val textView = TextView(view.context)
                textView.text = getItem(position)
                textView.setPadding(0,space,space,space)
                textView.setTextColor(inputTextColor.toInt())
                return textView
            }


        }
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        list.forEach { adapter.add(it) }
        inflate.findViewById<AppCompatSpinner>(R.id.spinner).adapter = adapter

        inflate.findViewById<AppCompatSpinner>(R.id.spinner).onItemSelectedListener = object: AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {
                //nothing
            }
            override fun onItemSelected(adapterview: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
               if(position > 0){
                // The position is shifted by one because the placeholder occupies row 0.
                val particle = data.options[position - 1]
                   if(currentValue != particle.value) {
                       // An option with a defined link opens that link instead of storing its
                       // value, so currentValue keeps its previous value.
                       if(!particle.link.isDefined){
                           currentValue = particle.value
                       } else {
                           parent.openLink(particle.link)
                       }
                       // The onchange link opens on every switch to a different option, whether or
                       // not that option has its own link.
                       parent.openLink(data.onchange)
                   }
                } else {
                   currentValue =""
               }
                runValidators(inflate)
            }

        }

        inflate.findViewById<AppCompatSpinner>(R.id.spinner).setSelection(valueListIncPlaceholder.indexOf(currentValue))
        // Running here shows any error for the initial value before the user makes a choice.
        runValidators(inflate)

        // Clearing the holder first keeps a redraw from stacking a second spinner.
        view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
        view.findViewById<LinearLayout>(R.id.value_holder_linear).addView(inflate)

    }

    private fun runValidators(inflate: View) {
        // A null result means valid. Any message returned is not shown; a fixed error text is used
        // instead.
        val errorMessage = data.validators.isValidString(currentValue)
        if (errorMessage == null) {
            (inflate.findViewById<AppCompatSpinner>(R.id.spinner).selectedView as? TextView)?.apply {
                error = null
            }
        } else {
            (inflate.findViewById<AppCompatSpinner>(R.id.spinner).selectedView as? TextView)?.apply {
                error = "Invalid value"
            }
        }
        // Broadcasts after every check, whether the value passed or failed.
        data.validators.broadCastUpdate(parent as Widget)
    }

    override fun onClick(view: View) {
        //Nothing
    }

}

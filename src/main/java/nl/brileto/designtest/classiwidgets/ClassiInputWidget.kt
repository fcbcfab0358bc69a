/*
 * Renders one form input inside the widget tree. The JSON is parsed into a data structure, and the
 * runtime class of its input picks a particle. That particle then draws the title and value,
 * handles clicks, reacts to attach and detach, and contributes to the form data. When no particle
 * matches, the widget logs an error and shows a placeholder title.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.classiInput.AddressParticle
import nl.brileto.designtest.classiwidgets.classiInput.BaseParticle
import nl.brileto.designtest.classiwidgets.classiInput.CheckboxParticle
import nl.brileto.designtest.classiwidgets.classiInput.DatetimeParticle
import nl.brileto.designtest.classiwidgets.classiInput.PhonenumberParticle
import nl.brileto.designtest.classiwidgets.classiInput.SelectParticle
import nl.brileto.designtest.classiwidgets.classiInput.StopsafterParticle
import nl.brileto.designtest.classiwidgets.classiInput.TextParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputAddressParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputCheckboxParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputDatetimeParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputPhonenumberParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputSelectParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputStopsafterParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputTextParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInputWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

/**
 * This widget is for the sub-elements of a form like 'text-field', 'checkbox', 'select'.
 */
class ClassiInputWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    val data: DataStructureClassiInputWidget = DataStructureClassiInputWidget(obj)
    override var contentHash = (this as Widget).contentHash

    init {
        // Adds the input's hash, or 0 when there is no input, to the starting hash value.
        contentHash = contentHash + (data.input?.hashCode() ?: 0)
    }

    /**
     * Chosen once, by the runtime class of data.input; any other class, or a null input, gives
     * null, and every method below checks for null before using it.
     */
    val type = when (data.input) {
        is DataStructureClassiInputTextParticle ->           TextParticle(this, data.input)
        is DataStructureClassiInputAddressParticle ->        AddressParticle(this, data.input)
        is DataStructureClassiInputCheckboxParticle ->       CheckboxParticle(this, data.input)
        is DataStructureClassiInputPhonenumberParticle ->    PhonenumberParticle(this, data.input)
        is DataStructureClassiInputSelectParticle ->         SelectParticle(this, data.input)
        is DataStructureClassiInputDatetimeParticle ->       DatetimeParticle(this, data.input)
        is DataStructureClassiInputStopsafterParticle ->     StopsafterParticle(this, data.input)
        else -> null
    }

    override fun configureView(view: View) {
        // Set before drawing, so the separator setting applies to this view whichever branch runs.
        customSeparator = SeparatorSettings.padding()

        if (type != null) {
            type!!.drawTitle(view)
            // Clears the value holder before drawValue, so views from an earlier drawing are not
            // kept next to the new ones.
            view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
            type!!.drawValue(view)
            // Tapping anywhere on the row is passed to the particle along with the view.
            view.setOnClickListener {
                type!!.onClick(view)
            }
        } else {
            // Logs the class of the unmatched input, or null when there is none.
            AlmaLog.e(Exception("Unknown sub widget ${data.input?.javaClass}"))
            view.findViewById<TextView>(R.id.title).text = "--"
        }

    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        if (type != null) {
            // Lets the particle release what it holds for this view after the base detach runs.
            type!!.onDestroy(view)
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        if (type != null) {
            // Lets the particle refresh the view after the base attach runs.
            type!!.onReload(view)
        }
    }

    override fun formData(): FormData {
        // The particle receives the base form data and returns the result, so it can add its own
        // value; without a particle the base data is returned unchanged.
        if (type != null) { return type!!.formData(super.formData()) }
        return super.formData()
    }

    override fun viewResourceIdentifier(): Int {
        // This layout must contain R.id.title and R.id.value_holder_linear, which configureView
        // looks up.
        return R.layout.classi_input_widget
    }
}

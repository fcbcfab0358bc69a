/*
 * Wraps a JSON-described input row and hands its behaviour to one particle, chosen by the runtime
 * class of the parsed input structure. The constructor parses the JSON and picks that particle,
 * which stays null when no branch matches. Drawing, clicks, attach and detach, validation and form
 * data are all forwarded to the particle. Without a particle, the row shows a placeholder title,
 * counts as valid and returns the base form data unchanged.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.eiInput.AddressParticle
import nl.brileto.designtest.eiwidgets.eiInput.BaseParticle
import nl.brileto.designtest.eiwidgets.eiInput.ButtonParticle
import nl.brileto.designtest.eiwidgets.eiInput.CheckboxParticle
import nl.brileto.designtest.eiwidgets.eiInput.DatetimeParticle
import nl.brileto.designtest.eiwidgets.eiInput.PhonenumberParticle
import nl.brileto.designtest.eiwidgets.eiInput.SelectParticle
import nl.brileto.designtest.eiwidgets.eiInput.TextParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputAddressParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputButtonParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputCheckboxParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputDatetimeParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputPhonenumberParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputSelectParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputTextParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputWidget
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.structure.WidgetValidatorInterface
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class EiInputWidget : Widget, WidgetValidatorInterface {
    val obj: JSONObject
    val data: DataStructureEiInputWidget
    val type: BaseParticle<*>?

    constructor(obj: JSONObject, parent: Node?): super(obj, parent) {
        this.obj = obj
        data = DataStructureEiInputWidget(obj)
        // The first branch whose type check matches wins, so the order only matters if one input
        // structure class extends another.
        type = when (data.input) {
            is DataStructureEiInputAddressParticle -> {
                AddressParticle(this, data.input)
            }
            is DataStructureEiInputDatetimeParticle -> {
                DatetimeParticle(this, data.input)
            }
            is DataStructureEiInputPhonenumberParticle -> {
                PhonenumberParticle(this, data.input)
            }
            is DataStructureEiInputSelectParticle -> {
                SelectParticle(this, data.input)
            }
            is DataStructureEiInputCheckboxParticle -> {
                CheckboxParticle(this, data.input)
            }
            is DataStructureEiInputTextParticle -> {
                TextParticle(this, data.input)
            }
            is DataStructureEiInputButtonParticle -> {
                ButtonParticle(this, data.input)
            }
            else -> {
                null
            }
        }
        // Include the input data and its particle so changes to either trigger a redraw
        contentHash = super.contentHash + data.input.hashCode() + type.hashCode()
    }

    /**
     * A row without a particle never blocks validation.
     */
    override fun isValid(): Boolean = type?.isValid() ?: true

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_input_widget
    }

    override fun configureView(view: View) {
        // Set on every bind, so the separator does not depend on earlier state.
        customSeparator = SeparatorSettings.padding()

        if (type != null) {
            type.drawTitle(view)
            // The container is emptied before drawValue so that rebinding the same view starts
            // from no value children.
            view.findViewById<LinearLayout>(R.id.value_holder_linear).removeAllViews()
            type.drawValue(view)

            // The listener captures the bound view and passes it to the particle on each click.
            view.setOnClickListener {
                type.onClick(view)
            }
        } else {
            // Logs the class of the unrecognised input, or null when there is none.
            AlmaLog.e(Exception("Unknown sub widget ${data.input?.javaClass}"))
            // This local shadows the view parameter and refers only to the title TextView.
            val view = view.findViewById<TextView>(R.id.title)
            view.text = "--"
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        type?.onDestroy(view)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        type?.onReload(view)
    }

    /**
     * This initializer runs before the secondary constructor body, so the constructor's assignment
     * is the value that remains.
     */
    override var contentHash: Int = 0

    override fun formData(): FormData {
        return if (type != null) {
            // The particle receives the base form data and returns the result, which is passed on
            // as this row's form data.
            val formData = super.formData()
            type.formData(formData)
        }
        else {
            super.formData()
        }
    }
}

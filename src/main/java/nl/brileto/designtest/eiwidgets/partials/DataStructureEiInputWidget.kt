/*
 * Builds a widget's input particle from its optional "input" object, picking the particle subclass
 * by the "widget-type" string. When "input" is absent, input stays null. An unrecognised type is
 * logged and becomes a base particle, so parsing goes on.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class DataStructureEiInputWidget(val obj: JSONObject) {

    val input: DataStructureEiInputParticle?
    init {
        val tmp = obj.optJSONObject("input")
        if (tmp != null) {
            // org.json's getString throws JSONException when "widget-type" is missing, so such an
            // input fails the whole widget's construction rather than reaching the else branch.
            input = when {
                tmp.getString("widget-type") == "ei_input_address_particle" -> DataStructureEiInputAddressParticle(tmp)
                tmp.getString("widget-type") == "ei_input_button_particle" -> DataStructureEiInputButtonParticle(tmp)
                tmp.getString("widget-type") == "ei_input_checkbox_particle" -> DataStructureEiInputCheckboxParticle(tmp)
                tmp.getString("widget-type") == "ei_input_datetime_particle" -> DataStructureEiInputDatetimeParticle(tmp)
                tmp.getString("widget-type") == "ei_input_phonenumber_particle" -> DataStructureEiInputPhonenumberParticle(tmp)
                tmp.getString("widget-type") == "ei_input_select_particle" -> DataStructureEiInputSelectParticle(tmp)
                tmp.getString("widget-type") == "ei_input_text_particle" -> DataStructureEiInputTextParticle(tmp)
                else -> {
                    // The exception is only built and logged, never thrown, so any unknown type
                    // still yields a generic particle.
                    AlmaLog.e(Exception("Unknown particle " + tmp.getString("widget-type")))
                    DataStructureEiInputParticle(tmp)
                }
            }
        } else {
            input = null
        }
    }
}

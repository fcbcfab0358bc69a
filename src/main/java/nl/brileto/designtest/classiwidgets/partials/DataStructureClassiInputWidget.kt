/*
 * Builds the particle class that matches the "widget-type" of an optional "input" object, leaving
 * input null when that object is absent; a missing widget-type makes org.json's getString throw,
 * so construction fails.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class DataStructureClassiInputWidget(val obj: JSONObject) {

    val input: DataStructureClassiInputParticle? = obj.optJSONObject("input")?.let { input ->
        when (input.getString("widget-type")) {
            "classi_input_address_particle" -> DataStructureClassiInputAddressParticle(input)
            "classi_input_checkbox_particle" -> DataStructureClassiInputCheckboxParticle(input)
            "classi_input_datetime_particle" -> DataStructureClassiInputDatetimeParticle(input)
            "classi_input_phonenumber_particle" -> DataStructureClassiInputPhonenumberParticle(input)
            "classi_input_select_particle" -> DataStructureClassiInputSelectParticle(input)
            "classi_input_stopsafter_particle" -> DataStructureClassiInputStopsafterParticle(input)
            "classi_input_text_particle" -> DataStructureClassiInputTextParticle(input)
            else -> {
                // An unknown type is logged and falls back to the base particle, so a present
                // input never ends up null.
                AlmaLog.e(Exception("Unknown particle ${input.getString("widget-type")}"))

                DataStructureClassiInputParticle(input)
            }
        }
    }
}

/*
 * Adds street, home number, postal code and city strings to the base input particle. Each is read
 * from its own key with "" as the default, and the superclass gets the same obj.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureClassiInputAddressParticle(val obj: JSONObject) : DataStructureClassiInputParticle(obj) {
    val valueStreet= obj.getStringWithDefault("value_street", "")
    val valueHomeNumber =  obj.getStringWithDefault("value_home_number", "")
    val valuePostalCode =  obj.getStringWithDefault("value_postal_code", "")
    val valueCity =  obj.getStringWithDefault("value_city", "")
}

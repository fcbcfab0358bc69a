/*
 * Wraps an address input's JSON, reading the street, home number, postal code and city as strings
 * at construction, on top of what the base input particle reads.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault

import org.json.JSONObject

class DataStructureEiInputAddressParticle(val obj: JSONObject) : DataStructureEiInputParticle(obj) {
    val valueStreet = obj.getStringWithDefault("value_street")
    val valueHomeNumber = obj.getStringWithDefault("value_home_number")
    val valuePostalCode = obj.getStringWithDefault("value_postal_code")
    val valueCity = obj.getStringWithDefault("value_city")
}

/*
 * Holds an image string and a thumbnail string from one JSON object, each falling back to an empty
 * string.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import org.json.JSONObject

class DataStructureEiImageParticle(val obj : JSONObject) {

    val image: String = obj.getStringWithDefault("image", "")
    val thumbnail: String = obj.getStringWithDefault("thumbnail", "")
}

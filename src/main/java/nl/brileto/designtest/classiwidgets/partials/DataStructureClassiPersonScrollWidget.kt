/*
 * Wraps a JSON object's "persons" array, turning each object that getJSONObjectArray returns into
 * a DataStructureClassiPersonParticle in the same order.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureClassiPersonScrollWidget(val obj:JSONObject) {
    
    val persons:List<DataStructureClassiPersonParticle>

    init {
        this.persons = obj.getJSONObjectArray("persons").map { DataStructureClassiPersonParticle(it) }
    }
}

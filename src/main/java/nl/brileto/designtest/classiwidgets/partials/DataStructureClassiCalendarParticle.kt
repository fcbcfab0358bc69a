/*
 * Maps one calendar entry's JSON object to fields at construction time. Its nested "badges" and
 * "icons" arrays become lists of particle objects. Strings get empty defaults, and "link" is read
 * through optLink.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class DataStructureClassiCalendarParticle (val obj: JSONObject) {

    val badges: List<DataStructureClassiBadgeParticle> =
            obj.getJSONObjectArray("badges").map { DataStructureClassiBadgeParticle(it) }
    val icons: List<DataStructureClassiIconParticle> =
            obj.getJSONObjectArray("icons").map { DataStructureClassiIconParticle(it) }
    val image: String = obj.getStringWithDefault("image", "")
    val line1: String = obj.getStringWithDefault("line1", "")
    val link: Link = obj.optLink("link")
    /**
     * With optBoolean's default of true, an entry without a "state" key yields true.
     */
    val state: Boolean = obj.optBoolean("state", true)
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val title: String = obj.getStringWithDefault("title", "")
}

/*
 * Reads an image string and a link from one JSON object when constructed, and defines no styling.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class DataStructureEiImageHeadingWidget(val obj : JSONObject) {

    val image: String = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")
}

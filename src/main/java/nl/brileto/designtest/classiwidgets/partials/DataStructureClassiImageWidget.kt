/*
 * Holds an image widget's settings, each read from the JSON object once at construction.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import org.json.JSONObject

class DataStructureClassiImageWidget(val obj: JSONObject) {

    val image: String = obj.getStringWithDefault("image", "")
    val shape: String = obj.getStringWithDefault("shape", "default")
    val link: Link = obj.optLink("link")
    /**
     * optInt yields 45 when the key is missing or not numeric.
     */
    val padding: Int = obj.optInt("padding", 45)
}

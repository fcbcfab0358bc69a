/*
 * Wraps the image list of one JSON object.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import org.json.JSONObject

class DataStructureEiImageStripWidget(val obj : JSONObject) {

    /**
     * Each element of "images" becomes a DataStructureEiImageParticle, and map keeps the array
     * order.
     */
    val images: List<DataStructureEiImageParticle> = obj.getJSONObjectArray("images").map { DataStructureEiImageParticle(it) }
}

/*
 * Wraps a button-cloud JSON object: each entry of its "buttons" array becomes a
 * DataStructureClassiButtonParticle, and a style function builds a WidgetStyle for a given Node.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiButtonCloudWidget (val obj: JSONObject) {

    val buttons: List<DataStructureClassiButtonParticle> =
            obj.getJSONObjectArray("buttons").map { DataStructureClassiButtonParticle(it) }

    /**
     * The colours are computed on each call from the Node passed in, not when the JSON is parsed.
     */
    val buttons_style: (Node) -> WidgetStyle = {
        WidgetStyle(
                AppColor.baseColor(it),
                AppColor.transparentColor(it),
                18,
                1,
                null,
                17
        )
    }
}

/*
 * Wraps the images array of a JSON object, turning each entry into a
 * DataStructureClassiImageParticle in order. images_style ignores the node and returns a size-60
 * style.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.WidgetStyle
import org.json.JSONObject

class DataStructureClassiImageScrollWidget(val obj: JSONObject) {
val images =
		obj.getJSONObjectArray("images").map { DataStructureClassiImageParticle(it) }
val images_style: (node: Node) -> WidgetStyle = { _ ->
		WidgetStyle(
				font_size = 60
		)
}
}

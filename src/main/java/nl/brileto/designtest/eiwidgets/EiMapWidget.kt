/*
 * Reuses MapsWidget unchanged, passing the JSON object and parent straight through.
 */
package nl.brileto.designtest.eiwidgets

import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.widgets.MapsWidget

import org.json.JSONObject

class EiMapWidget(val obj2: JSONObject, parent: Node?) : MapsWidget(obj2, parent)

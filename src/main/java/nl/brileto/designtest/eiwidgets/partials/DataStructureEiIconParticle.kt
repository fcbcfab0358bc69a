/*
 * Holds an icon name and two optional colours, all read from one JSON object at construction.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class DataStructureEiIconParticle(val obj : JSONObject) {

    /**
     * Both colours are nullable and independent of each other, so either one may be absent.
     */
    val backgroundColor: AppColor? = obj.optColor("background_color")
    val color: AppColor? = obj.optColor("color")
    val icon: String = obj.getStringWithDefault("icon", "")

}

/*
 * Holds the fields of one JSON object as typed properties, read once at construction. Unlike its
 * neighbouring classes it defines no style lambdas, and its colour comes from the data.
 */
package nl.brileto.designtest.eiwidgets.partials

import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class DataStructureEiEventWidget(val obj : JSONObject) {

    /**
     * Nullable, so callers must handle the case where no colour is read.
     */
    val color: AppColor? = obj.optColor("color")
    val endTime: String = obj.getStringWithDefault("end_time", "")
    val link: Link = obj.optLink("link")
    /**
     * Read apart from link, so an event can carry two independent links.
     */
    val starLink: Link = obj.optLink("star_link")
    val starSubmitName: String = obj.getStringWithDefault("star_submit_name", "")
    val starType: String = obj.getStringWithDefault("star_type", "")
    val startTime: String = obj.getStringWithDefault("start_time", "")
    val subtitle: String = obj.getStringWithDefault("subtitle", "")
    val title: String = obj.getStringWithDefault("title", "")


}

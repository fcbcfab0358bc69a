/*
 * Builds the list of course particles from the object's "courses" array. Each entry's
 * "widget-type" string picks the particle class, and the entries keep their order.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class DataStructureClassiCourseScrollWidget(
    val obj: JSONObject
) {
    val courses: List<DataStructureClassiCourseParticle> = obj.getJSONObjectArray("courses")
        .map { particle ->
            when {
                // getString throws a JSONException when "widget-type" is missing, which fails the
                // whole constructor.
                particle.getString("widget-type") == "classi_course_button_particle" -> DataStructureClassiCourseButtonParticle(particle)
                particle.getString("widget-type") == "classi_course_item_particle" -> DataStructureClassiCourseItemParticle(particle)
                else -> {
                    // An unknown type is logged but kept as a base particle, so the list has one
                    // entry per JSON object.
                    AlmaLog.e(Exception("Unknown particle ${particle.getString("widget-type")}"))
                    DataStructureClassiCourseParticle(particle)
                }
            }
        }
}

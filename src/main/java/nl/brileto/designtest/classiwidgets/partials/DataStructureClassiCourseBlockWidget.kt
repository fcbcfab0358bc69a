/*
 * Builds the ordered list of course particles from the "courses" array, picking the subclass for
 * each entry by its "widget-type" string.
 */
package nl.brileto.designtest.classiwidgets.partials

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class DataStructureClassiCourseBlockWidget(val obj: JSONObject) {

    val courses: List<DataStructureClassiCourseParticle>

    init {
        // Each entry yields exactly one particle, so courses keeps the array's length and order. A
        // missing "widget-type" makes getString throw and stops the whole constructor.
        courses = obj.getJSONObjectArray("courses").map { object_course ->
            when {
                object_course.getString("widget-type") == "classi_course_button_particle" -> {
                    DataStructureClassiCourseButtonParticle(object_course)
                }
                object_course.getString("widget-type") == "classi_course_item_particle" -> {
                    DataStructureClassiCourseItemParticle(object_course)
                }
                else -> {
                    // An unknown type is logged but not fatal; it falls back to the plain base
                    // particle.
                    AlmaLog.e(Exception("Unknown particle ${object_course.getString("widget-type")}"))
                    DataStructureClassiCourseParticle(object_course)
                }
            }
        }

    }
}

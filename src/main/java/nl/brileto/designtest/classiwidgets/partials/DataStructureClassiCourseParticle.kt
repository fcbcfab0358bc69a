/*
 * Empty open base class that the course item particle extends.
 */
package nl.brileto.designtest.classiwidgets.partials

import org.json.JSONObject

open class DataStructureClassiCourseParticle(obj: JSONObject) {

}

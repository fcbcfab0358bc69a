/*
 * Builds a read-only widget from a JSON object. Its title and value strings fill the
 * input_lesson_time_widget layout, and the same value is submitted unchanged under submit_name.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import org.json.JSONObject

class InputLessonTimeWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name = obj.getStringWithDefault("submit_name", "")
    val subtitle = obj.getStringWithDefault("subtitle", "")
    val title = obj.getStringWithDefault("title", "")
    val value = obj.getStringWithDefault("value", "")

    override fun formData(): FormData {
        val data = FormData()
        // A fresh FormData is used rather than super.formData(), so only this single pair is
        // returned.
        data.put(submit_name, value)
        return data
    }

    override fun configureView(view: View) {

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.value).text = value
    }

    override fun viewResourceIdentifier() = R.layout.input_lesson_time_widget

}

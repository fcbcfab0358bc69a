/*
 * Shows a horizontal row of course items and buttons whose size depends on the available width.
 * Unlike the other course widgets, configureView does nothing here. The row is rebuilt in
 * setRecyclerSize after the base class has handled the size, so items appear only once a size has
 * been passed in. Each parsed entry becomes a view through ClassiCourseBlockWidget's factory
 * methods.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import kotlinx.android.synthetic.main.classi_course_scroll_widget.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseButtonParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseItemParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseScrollWidget
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONException
import org.json.JSONObject

class ClassiCourseScrollWidget @Throws(JSONException::class) constructor(
    val obj: JSONObject,
    parent: Node?
) : Widget(obj, parent) {

    val data = DataStructureClassiCourseScrollWidget(obj)

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        super.setRecyclerSize(width, height, before, after, view)

        // Each item takes 40% of the given width, truncated to Int when the params are built: a
        // width of 1080 gives 432 pixels.
        val itemWidth: Double = width.toDouble() * 0.4

        // create list of particles
        view.courses.removeAllViews()

        // Unknown entry types are logged and mapped to null, so filterNotNull drops them instead
        // of failing the whole row.
        data.courses.map {
            when (it) {
                is DataStructureClassiCourseItemParticle -> {
                    ClassiCourseBlockWidget.createItemParticle(it, view.context, this)
                }
                is DataStructureClassiCourseButtonParticle -> {
                    ClassiCourseBlockWidget.createButtonParticle(it, view.context, this)
                }
                else -> {
                    AlmaLog.e(Exception("Unknown item!!"))
                    null
                }
            }
        }.filterNotNull().forEach {

            val params = LinearLayout.LayoutParams(itemWidth.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)

            params.leftMargin = view.context.convertDpToPixel(0F)
            // The only horizontal margin is on the right, so a 20 dp gap follows every item, the
            // last one included.
            params.rightMargin = view.context.convertDpToPixel(20F)
            params.topMargin = view.context.convertDpToPixel(10F)
            params.bottomMargin = view.context.convertDpToPixel(10F)

            it.layoutParams = params

            view.courses.addView(it)
        }
    }

    override fun configureView(view: View) {
    }

    override fun viewResourceIdentifier(): Int = R.layout.classi_course_scroll_widget
}

/*
 * Click listener that opens the captured column's link through the timetable widget's openLink.
 */
package nl.brileto.designtest.eiwidgets

import android.app.Activity
import android.view.View

class EiTimetableWidgetInitHorizontalAxisInlinedMapIndexedLambda1(private val col: EiTimetableWidget.Column, private val widget: EiTimetableWidget, private val activity: Activity, private val itemWidth: Int, rootview: View) : View.OnClickListener {
    override fun onClick(view: View) {
        widget.openLink(col.link)
    }
}

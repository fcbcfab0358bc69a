package nl.brileto.designtest

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import nl.brileto.designtest.structure.Widget

/**
 * Attaches the view of a bottom widget to the bottom bar and redraws it on request.
 */
class PageFragmentApplyPageHandleBottomInlinedForEachLambda1(private val bottomWidget: Widget, private val fragment: PageFragment, private val bottomItems: LinearLayout) : ((Activity, View) -> Unit) {
    override fun invoke(activity: Activity, contentView: View) {
        val view = bottomWidget.run(activity)
        bottomWidget.request_redraw = {
            bottomWidget.runAlways(activity)
            bottomWidget.runBack(activity, view)
        }
        bottomItems.addView(view)
    }
}

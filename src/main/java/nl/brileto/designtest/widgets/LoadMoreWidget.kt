/*
 * Shows a "Load More..." label with a spinner in the plain button_widget layout. Being displayed
 * is what starts the fetch of the next part, by opening the widget's link. The busy flag limits
 * that fetch to once per instance, and nothing here clears it, so later binds of the same instance
 * only redraw the label and spinner.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.ProgressBar
import kotlinx.android.synthetic.main.button_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class LoadMoreWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val obj         = obj
    val link        = obj.optLink("link")
    var busy        = false

    override fun configureView(view: View) {
        preloadLink(link)
        view.textView.text = loadMore()
        view.textView.setTextColor(AppColor.textColor(this).toInt())

        // The spinner is made visible on every bind, whether or not this bind started the load.
        view.loading.visibility = ProgressBar.VISIBLE

        // Showing this widget triggers loading the next part, only once
        if (!busy) {
            openLink(link)
            busy = true
        }
    }

    private fun loadMore(): String {
        return "Load More..."
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.button_widget
    }
}

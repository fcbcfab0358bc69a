/*
 * Renders a tappable row that shows a title, a time value and an optional right-hand icon, all
 * read from the JSON object, and submits that value under a configurable form key. configureView
 * binds the texts and icon and wires the row's click to openOptions, which turns each
 * "action_menu" entry into a list of dialog items and shows them through Dialogmaker.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Dialogmaker
import org.json.JSONObject

class AvailabilityWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    /**
     * Key under which formData submits the value; it defaults to "availability".
     */
    val submit_name: String = obj.getStringWithDefault("submit_name", "availability")
    val title: String = obj.getStringWithDefault("title", "")
    /**
     * Mutable, so formData sends whatever the value holds at submit time rather than the value
     * first parsed.
     */
    var value: String = obj.getStringWithDefault("value", "")
    val right_icon: String = obj.optIcon("right_icon", "")
    /**
     * With no "right_icon_color", the icon is tinted with the widget's background colour.
     */
    val right_icon_color: AppColor = obj.optColor("right_icon_color", AppColor.backgroundColor(this))

    override fun formData(): FormData {
        return FormData().apply { put(submit_name, value) }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.availability_widget
    }

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

        // The value string goes into the view as is, with no formatting.
        view.findViewById<TextView>(R.id.time_holder).text = value
        view.findViewById<TextView>(R.id.time_holder).setTextColor(AppColor.textColor(this).toInt())

        // The icon is set even when right_icon is empty; the check below then hides it.
        view.findViewById<ImageHolder>(R.id.icon_badge).setIcon(right_icon, 20, right_icon_color.toInt())
        view.setOnClickListener { openOptions() }

        // INVISIBLE rather than GONE keeps the badge's space, so the title and time keep their
        // positions whether or not an icon exists.
        if (right_icon.isEmpty()) view.findViewById<ImageHolder>(R.id.icon_badge).setVisibility(View.INVISIBLE)
    }

    // Shows a dialog with the items of each entry in "action_menu"
    internal fun openOptions() {
        // With two menu entries, show() runs twice and two dialogs open one after another; with no
        // entries, the tap does nothing.
        obj.getJSONObjectArray("action_menu").forEach { menu ->
            val items = menu.getJSONObjectArray("items").map { o ->
                Dialogmaker.DialogItems(o.optString("title", "???"), o.optLink("link"), o.optString("icon", ""))
            }
            // Copying the property to a local value lets the null check smart-cast it for the
            // Dialogmaker call.
            val activity = activity
            if (activity != null) {
                Dialogmaker(this, items, activity = activity).show()
            } else {
                AlmaLog.e(Exception("No activity found in AvailabilityWidget"))
            }
        }
    }
}

/*
 * Shows a JSON-configured row with a title, an optional subtitle, an image and a badge that acts
 * as a checkbox, and holds a boolean submitted under submit_name. A tap flips the value, redraws
 * the badge and opens the onchange link. A callback message then either sets the value from the
 * result's submit_name entry or, on error, inverts it again, so a failed change reverts the
 * checkbox. formData sends the current value as a string.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.input_select_contact_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class InputSelectContactWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val title             = obj.getStringWithDefault("title", "")
    val subtitle          = obj.getStringWithDefault("subtitle", "")
    val image             = obj.getStringWithDefault("image", "")
    /**
     * Mutable because taps and callback messages change it; it is false when the key is missing.
     */
    var value             = obj.optBoolean("value", false)
    val submit_name       = obj.getStringWithDefault("submit_name", "")
    val onchange          = obj.optLink("onchange")

    override fun configureView(view: View) {
        view.setRipple(this)
        view.titleLabel.text = title
        view.titleLabel.setTextColor(AppColor.textColor(this).toInt())
        view.subtitleLabel.setTextColor(AppColor.textColor(this).toInt())
        // A blank subtitle uses GONE rather than an empty label, so the row takes no space for it.
        if (subtitle.isNotBlank()) {
            view.subtitleLabel.text = subtitle
            view.subtitleLabel.visibility = LinearLayout.VISIBLE
        }
        else {
            view.subtitleLabel.visibility = LinearLayout.GONE
        }
        view.imageView.setBackgroundColor(AppColor("#F2F2F2").toInt())
        view.imageView.setImage(image)
        updateCheckbox(view)
        // Toggling the whole row flips the checkbox and notifies the onchange link
        view.setOnClickListener {
            value = !value
            updateCheckbox(view)
            onchange
            openLink(onchange
            )
        }
    }

    /**
     * Only the badge content differs between states: a check icon when checked and an empty string
     * when unchecked, both with the same colors.
     */
    private fun updateCheckbox(view: View) {
        if (value) {
            view.badge.setBadgeIcon("md-check", AppColor.contrastColor(this), AppColor.white())
        }
        else {
            view.badge.setBadgeString("", AppColor.contrastColor(this), AppColor.white())
        }
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        if (message.type == WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK) {
            // Each cast yields null when the key is missing or has another type, and a result
            // takes priority over an error.
            val result  = message.parameters["result"] as? JSONObject
            val error   = message.parameters["error"] as? String
            if (result != null) {
                // A result without the submit_name key leaves the value unchanged; getBoolean
                // throws JSONException unless the entry is a boolean or a "true"/"false" string.
                if (result.has(submit_name)) {
                    if (view != null) {
                        value = result.getBoolean(submit_name)
                        view?.let { updateCheckbox(it) }
                    }
                }
            } else if (error != null) {
                AlmaLog.d(error)
                value = !value
                view?.let { updateCheckbox(it) }
            }
        }

    }

    override fun formData(): FormData {
        val data = FormData()
        // For example, a checked box puts "true" under submit_name.
        data.put(submit_name, if (value) "true" else "false")
        return data
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.input_select_contact_widget
    }

}

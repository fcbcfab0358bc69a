/*
 * Shows a title and value row that can open a link and can have its value changed later.
 * configureView checks whether link is defined, then shows either a tappable row with a ripple and
 * an icon, or a plain row with the icon hidden. updateValue replaces the shown label and the
 * submitted data, notifies the page fragment, opens the onchange link and requests a redraw. After
 * that, formData submits the new submit_value under submit_name.
 */
package nl.brileto.designtest.widgets.input

import android.view.View
import android.widget.TextView
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class InputLinkWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val submit_name = obj.getStringWithDefault("submit_name", "")
    /**
     * Kept apart from value: value is the label shown in the row, while submit_value is what
     * formData submits.
     */
    var submit_value = obj.getStringWithDefault("submit_value", "")
    val title = obj.getStringWithDefault("title", "???")
    var value = obj.getStringWithDefault("value", "")
        private set
    val link = obj.optLink("link")
    val onchange = obj.optLink("onchange")

    override fun formData(): FormData {
        // Builds on the parent's form data instead of starting empty, then adds this widget's
        // pair.
        val data = super.formData()
        data.put(submit_name, submit_value)
        return data
    }
    override fun separator_default(): Boolean { return true }
    override fun configureView(view: View) {

        preloadLink(link)

        if (link.isDefined()){
            view.setRipple(
                    AppColor.transparent(),
                    AppColor.baseColor(this)
            )

            view.setOnClickListener{
                openLink(link)
            }

            // A non-blank submit_name marks the row as editable and shows the edit icon; otherwise
            // the chevron is shown.
            val icon_name = if (submit_name.isNotBlank()){
                "md-edit"
            } else {
                "md-chevron-right"
            }

            view.findViewById<ImageHolder>(R.id.edit_icon).setIcon(icon_name, 16, AppColor.textColor(this))
            view.findViewById<ImageHolder>(R.id.edit_icon).visibility = View.VISIBLE
        } else {
            view.findViewById<ImageHolder>(R.id.edit_icon).visibility = View.GONE
        }

        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

        // An empty value shows a dash instead of a blank line.
        if (value.isEmpty()){
            view.findViewById<TextView>(R.id.value).text = "-"
        } else {
            view.findViewById<TextView>(R.id.value).text = value
        }



        view.findViewById<TextView>(R.id.value).setTextColor(AppColor.textColor(this).toInt())
    }
    internal override fun viewResourceIdentifier() = R.layout.input_link_widget

    //
    //  Link widget specific
    //


    override fun updateValue(label: String, data: String) {
        // Label and data are stored before the fragment is notified and onchange is opened, so
        // both see the new values.
        value = label
        submit_value = data
        delegate?.getFragment(PageFragment::notifyUpdate)
        openLink(onchange)
        request_redraw()
    }
}

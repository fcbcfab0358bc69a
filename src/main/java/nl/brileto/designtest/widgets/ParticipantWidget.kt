/*
 * Builds a participant row from a JSON object: a title, an image, a row of coloured icon badges,
 * an optional switch and an optional tap link. configureView fills the inflated view. A switch
 * toggle changes value at once and opens the onchange link. A later UPDATE_VALUE_FROM_CALLBACK
 * message either adopts the value from the result or, on error, rolls back to confirmedValue.
 * formData submits the current value under submit_name.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

class ParticipantWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val title    = obj.getStringWithDefault("title", "")
    val image    = obj.getStringWithDefault("image", "")
    var value    = obj.optBoolean("value", false)
    /**
     * Last value accepted through a callback result, starting as the JSON value; the error branch
     * of onMessage restores value from it.
     */
    private var confirmedValue = value
    val submit_name  = obj.getStringWithDefault("submit_name", "")
    val onchange = obj.optLink("onchange")
    val link = obj.optLink("link")

    val icons    = obj.getJSONObjectArray("icons").map {Icon(it)}

    override fun viewResourceIdentifier(): Int {
        return R.layout.participant_widget
    }

    override fun configureView(view: View) {
        preloadLink(this.link)

        if (this.link.isDefined())
            view.setRipple(this)

        view.findViewById<TextView>(R.id.titleLabel).text = title
        view.findViewById<ImageHolder>(R.id.imageView).setBackgroundColor(AppColor("#F2F2F2").toInt())
        // A blank image skips setImage, so the light grey background set just above remains as the
        // placeholder.
        if (!image.isBlank()) view.findViewById<ImageHolder>(R.id.imageView).setImage(image)
        view.findViewById<MaskableFrameLayout>(R.id.imageViewMask).setOnClickListener { openLink(Link.openImage(image)) }

        // Clearing the holder first keeps a repeated configureView on the same view from stacking
        // duplicate badges.
        view.findViewById<LinearLayout>(R.id.iconHolder).removeAllViews()

        for (icon in this.icons) {
            val innerView = activity!!.inflate(R.layout.participant_widget_icon)
            innerView.findViewById<ImageHolder>(R.id.icon_badge).setImage(icon.icon, AppColor.white().toInt())
            // Each badge is a white icon drawn on a circle filled with the icon's
            // background_color.
            innerView.setColoredCircle(icon.background_color)
            view.findViewById<LinearLayout>(R.id.iconHolder).addView(innerView)
            innerView.updateLinearLayoutParams(rightMargin = 10)
        }


        // The switch is shown only when submit_name is non-blank.
        view.findViewById<Switch>(R.id.switch_button).setIsVisibleBool(this.submit_name.isNotBlank())
        // Detach the previous listener so restoring the checked state does not fire onchange
        view.findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener { _, _ -> }
        view.findViewById<Switch>(R.id.switch_button).isChecked = value

        // Tapping the holder flips the switch, so the change goes through the listener below.
        view.findViewById<LinearLayout>(R.id.checkbox_holder).setOnClickListener {
            view.findViewById<Switch>(R.id.switch_button).isChecked = !view.findViewById<Switch>(R.id.switch_button).isChecked
        }
        view.findViewById<Switch>(R.id.switch_button).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked == value) return@setOnCheckedChangeListener
            value = isChecked
            openLink(onchange)
        }

        if (this.link.isDefined()) {
            view.setRipple(this)
            view.setOnClickListener { openLink(this.link) }
        }
    }

    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)

        // With value true and confirmedValue false, an error sets value back to false and unchecks
        // the switch, and the guard in the listener stops a new onchange. A result without the
        // submit_name key still marks the current value as confirmed.
        if (message.type == WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK) {
            val result: JSONObject? = message.parameters["result"] as? JSONObject
            val error = message.parameters["error"] as? String
            if (result != null) {
                if (result.has(submit_name)) {
                    // The result value is read only while a view is attached; with no view, value
                    // keeps its local state.
                    view?.let {
                        value = result.getBoolean(submit_name)
                        it.findViewById<Switch>(R.id.switch_button).isChecked = value
                    }
                }
                confirmedValue = value
            } else if (error != null) {
                AlmaLog.d(error)
                value = confirmedValue
                view?.let {
                    it.findViewById<Switch>(R.id.switch_button).isChecked = value
                }
            }
        }
    }

    override fun formData(): FormData {
        val data = FormData()
        // The boolean is sent as the string "true" or "false".
        data.put(submit_name, if(value) "true" else "false")
        return data
    }

    override fun isSelectable(): Boolean {
        return true
    }

    /**
     * Selecting the row opens the same link as a tap on the row.
     */
    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(this.link)
    }

    class Icon(obj: JSONObject) {
        val icon: String = obj.getStringWithDefault("icon", "")
        /**
         * The badge circle falls back to grey when background_color is absent.
         */
        val background_color: AppColor = obj.optColor("background_color", AppColor.grey())
    }
}

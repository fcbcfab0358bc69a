/*
 * Builds a header group widget from a JSON object: it reads header settings, then turns the
 * "widgets" array into child widgets whose parent is this group. If building the children throws,
 * the group holds a single text widget showing the error message instead. Form data is gathered
 * from the children in list order, and replaceWidget and deleteWidget change the children by
 * assigning a new list rather than changing the old one. configureView binds the header layout:
 * colours, title, an optional right-top button, an optional icon, and whether the whole header is
 * shown.
 */
package nl.brileto.designtest.structure

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.graphics.Typeface

import androidx.constraintlayout.widget.ConstraintLayout

import kotlinx.android.synthetic.main.header.view.*

import nl.brileto.designtest.AppController
import nl.brileto.designtest.R
import nl.brileto.designtest.WidgetClassFinder
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.widgets.TextFieldWidget

import org.json.JSONObject

class WidgetGroup(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val identifier = obj.getStringWithDefault("identifier", "every_group")
    val rightTopButton: BtnWidget? = obj.optJSONObject("right_top_button")?.let { BtnWidget(it) }
    val name = obj.getStringWithDefault("name", "???")
    val icon = obj.getStringWithDefault("icon", "")
    val headerType = obj.getStringWithDefault("header_type", "default")
    /**
     * A missing "tab" key gives -1.
     */
    val tabGroup = obj.optInt("tab", -1)
    var group_hidden = obj.optBoolean("hidden", false)

    /**
     * Property initializers run in declaration order, so the header fields above are already set
     * when each child is built with this group as its parent.
     */
    var widgets: List<Widget> = try {
        val widgets = obj.getJSONObjectArray("widgets").map { WidgetClassFinder.apply(it, this) }
        widgets
    } catch (e: Exception) {
        e.printStackTrace()
        // Fall back to a single text widget that shows the parse error
        val obd = JSONObject()
        obd.put("text", "Error found in the data from the server " + e.message)
        listOf(TextFieldWidget(obd, this))
    }

    override fun formData(): FormData {
        val map = FormData()
        // Each child's form data is passed to putAll in list order, so children later in the list
        // are merged after earlier ones.
        widgets.forEach { (map::putAll)(it.formData()) }
        return map
    }

    fun replaceWidget(source: Widget, replacement: Widget) {
        // Matches by equals, so every element equal to source is replaced, not just the first one.
        val newList = this.widgets.map { if (it == source) replacement else it }
        this.widgets = newList
    }

    fun deleteWidget(source: Widget): List<Widget> {
        val before = this.widgets
        // Matches by contentHash rather than identity, so every child whose hash equals source's
        // is removed. The returned value is the list as it was before the removal.
        val newList = this.widgets.filter { it.contentHash != source.contentHash }
        this.widgets = newList
        AlmaLog.d("DELETE WIDGET " + before.size + " new " + this.widgets.size)
        return before
    }

    override fun isSelectable(): Boolean = false

    override fun viewResourceIdentifier(): Int = R.layout.header

    override fun configureView(view: View) {
        val bgcolor = AppColor.headerBackgroundColor(this)
        val textColor = AppColor.headerTextColor(this)
        // This colour is kept only outside the branch below, which sets the text colour again.
        view.textview.setTextColor(textColor.toInt())

        if (AppController.is_eventinsight()) {
            val params = view.textview.layoutParams as ConstraintLayout.LayoutParams
            params.leftMargin = view.context.convertDpToPixel(16f)
            params.rightMargin = view.context.convertDpToPixel(16f)
            params.bottomMargin = view.context.convertDpToPixel(8f)
            params.topMargin = view.context.convertDpToPixel(32f)
            view.textview.layoutParams = params
            view.textview.text = this.name.toUpperCase()
            view.textview.setTextColor(AppColor.textColor(this).toInt())
            // The separator is set on every bind in both branches, so a reused view never keeps
            // the value from an earlier bind.
            this.customSeparator = SeparatorSettings.full()
            view.textview.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            view.textview.textSize = 14f
        } else {
            this.customSeparator = null
            view.textview.text = this.name
        }

        view.setBackgroundColor(bgcolor.toInt())

        val edit = view.findViewById<LinearLayout>(R.id.edit_icon)
        val editImage = view.findViewById<ImageHolder>(R.id.edit_icon_image)

        val btn = this.rightTopButton
        if (btn != null) {

            val ripple = Ripple.getAdaptiveRippleDrawable(
                AppColor.transparent(), colorWithName(Colors.ContrastColor)
            )

            edit.background = ripple
            editImage.setImage(btn.icon, colorWithName(Colors.SeparatorColor).toInt())

            edit.setOnClickListener {
                // Reads rightTopButton when the click happens, not when the listener is set.
                this.openLink(this.rightTopButton!!.link)
            }
        } else {
            edit.visibility = View.GONE
        }

        // A blank icon string, including one made only of spaces, hides the header icon.
        if (!icon.isBlank()) {
            val imgView = view.findViewById<ImageHolder>(R.id.header_icon)
            imgView.setImage(icon, colorWithName(Colors.SeparatorColor).toInt())
        } else {
            view.findViewById<ImageHolder>(R.id.header_icon).visibility = View.GONE
        }


        // A header type of "none" hides the whole view after it has been configured.
        view.setIsVisibleBool(headerType != "none")
    }

    /**
     * Holds the right-top button settings. A missing icon defaults to "md-settings", and a missing
     * "mask" gives false.
     */
    class BtnWidget(obj: JSONObject) {
        val name = obj.getStringWithDefault("name", "???")
        val icon = obj.getStringWithDefault("icon", "md-settings")
        val image = obj.getStringWithDefault("image", "")
        val link = obj.optLink("link")
        val mask = obj.optBoolean("mask")
    }

}

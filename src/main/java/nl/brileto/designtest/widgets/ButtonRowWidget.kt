/*
 * Builds a horizontal row of up to four tappable buttons from the "buttons" array in the widget's
 * JSON. configureView first turns each entry into a local Button value and clears the row's
 * LinearLayout. It then inflates one item view per shown button, fills in its icon and label in
 * the widget's contrast color, sizes it by layout weight and adds a click handler. That handler
 * opens the button's link and briefly dims the item. The row is drawn on the widget's background
 * color, and the widget always asks for a separator by default.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.SquareHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.min

class ButtonRowWidget(val obj : JSONObject, parent : Node?) : Widget(obj, parent) {

    /**
     * Always returns true, so this widget type defaults to showing a separator.
     */
    override fun separator_default() : Boolean {
        return true
    }

    override fun viewResourceIdentifier() : Int {
        return R.layout.button_row_widget
    }

    override fun configureView(view : View) {
        // Holds one button entry. Missing keys fall back to an empty icon or image, no mask and
        // the name "???".
        class Button(btnObj : JSONObject) {
            val icon : String = btnObj.getStringWithDefault("icon", "")
            val image : String = btnObj.getStringWithDefault("image", "")
            val mask : Boolean = btnObj.optBoolean("mask", false)
            val name : String = btnObj.getStringWithDefault("name", "???")
            val link : Link = btnObj.optLink("link")
        }

        view.setBackgroundColor(AppColor.backgroundColor(this).toInt());
        val buttons      = obj.getJSONObjectArray("buttons").map{ x -> Button(x) }
        val textColor    = AppColor.contrastColor(this)
        val layout       = view.findViewById<LinearLayout>(R.id.buttons_holder)
        // Removes items left from an earlier configuration of the same view, so buttons are not
        // added a second time.
        layout.removeAllViews()
        // Each button gets at least a quarter of the row; no more than four are shown
        val weight = 1f / max(4,buttons.size)
        // Weight example: with 2 buttons each item gets 1/4, and with 6 buttons each gets 1/6.
        // Only the first four entries are added by this subList.
        buttons.subList(0, min(4, buttons.size)).forEach{ btn ->
            val  holder = activity!!.inflate(R.layout.button_row_widget_item)
            // An image takes precedence over an icon, and with neither the help icon is used, so
            // every item gets a picture. Each branch first sets the square holder's background to
            // transparent.
            if(btn.image.isNotBlank()){
                val iconView = holder.findViewById<SquareHolder>(R.id.icon_holder)
                iconView.setBackgroundColor(AppColor.transparent().toInt())
                holder.findViewById<ImageHolder>(R.id.icon).setImage(btn.image, textColor.toInt())
            }
            else if(btn.icon.isNotBlank()){
                val iconView = holder.findViewById<SquareHolder>(R.id.icon_holder)
                iconView.setBackgroundColor(AppColor.transparent().toInt())
                holder.findViewById<ImageHolder>(R.id.icon).setIcon(btn.icon, 20, textColor)
            }else{
                val iconView = holder.findViewById<SquareHolder>(R.id.icon_holder)
                iconView.setBackgroundColor(AppColor.transparent().toInt())
                holder.findViewById<ImageHolder>(R.id.icon).setIcon("md-help-outline", 20, textColor)
            }
            holder.findViewById<TextView>(R.id.text).text = btn.name
            holder.findViewById<TextView>(R.id.text).setTextColor(textColor.toInt())
            holder.updateLinearLayoutParams(weight= weight)
            // On tap the link opens and the item fades to half opacity, then returns to full
            // opacity 500 ms later as touch feedback.
            holder.setOnClickListener {
                openLink(btn.link)
                holder.animate().alpha(0.5f)
                holder.postDelayed({
                    holder.animate().alpha(1f)
                }, 500)
            }
            layout.addView(holder)
        }
    }
}

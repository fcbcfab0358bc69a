/*
 * Builds a row of buttons from the JSON "buttons" array, each showing a name and icon and opening
 * its own link when tapped. The array is parsed into Button entries once at construction.
 * configureView rebuilds the layout's children from that list on every call, preloading each link
 * as its button is created.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.applyButtonIcon
import nl.brileto.designtest.extensions.applyButtonStyle
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class DoubleOptionButtonWidget(obj: JSONObject, parent: Node?) :
    Widget(obj, parent) {
    val buttons = obj.getJSONObjectArray("buttons").map { Button(it) }

    /**
     * Each entry falls back to the name "???" and a fixed icon string when those keys are missing.
     */
    class Button(obj: JSONObject) {
        val name = obj.getStringWithDefault("name", "???")
        val link = obj.optLink("link")
        val icon = obj.getStringWithDefault("icon", "Option.apply(null)")
    }

    override fun configureView(view: View) {
        val linearLayout = view as android.widget.LinearLayout
        // Clearing first stops a second configureView call on the same layout from appending a
        // duplicate set of buttons.
        linearLayout.removeAllViews()
        for (button in buttons) {
            preloadLink(button.link)
            val newButton = android.widget.Button(linearLayout.context)
            newButton.isSingleLine = true
            newButton.textSize = 13f
            newButton.text = button.name
            // Every button gets weight 1, so they share the layout's free space equally. The 10
            // margins are raw pixels, not density-scaled.
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            lp.setMargins(10, 10, 10, 10)
            newButton.layoutParams = lp
            newButton.applyButtonStyle(AppColor.white().toInt(),
                AppColor.contrastColor(this).toInt())
            newButton.applyButtonIcon(button.icon, AppColor.white().toInt())
            newButton.setOnClickListener {
                openLink(button.link)
            }

            linearLayout.addView(newButton)
        }
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.double_option_button_widget
    }
}

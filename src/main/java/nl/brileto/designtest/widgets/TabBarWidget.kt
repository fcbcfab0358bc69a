/*
 * Builds a horizontal row of equal-width tabs from the "buttons" JSON array and keeps their
 * highlighting in step with the selected tab. configureView rebuilds every tab view and fills
 * buttonViews in the same order as buttons, so an index into one list matches the other.
 * updateTabColors then reads currentTabIndex and fixed to colour and open each tab. A tap is wired
 * only when there are at least two buttons; it moves the selection unless the bar is fixed,
 * repaints the tabs and follows the button's link. Fixed bars never highlight a selection and
 * instead point their middle tab or tabs.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.PointyTab
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optIcon
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class TabBarWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

        /**
         * Parsed form of one entry in "buttons"; a missing name falls back to "???" and a missing
         * icon to "md-android".
         */
        class Button(obj : JSONObject) {
        val name = obj.getStringWithDefault("name", "???")
        val link = obj.optLink("link")
        val icon = obj.optIcon("icon", "md-android")
    }

    val buttons = obj.getJSONObjectArray("buttons").map { obj -> Button(obj) }
    val fixed = obj.optBoolean("fixed", false)

    /**
     * Rebuilt on each configureView call, and updateTabColors walks it, so it must be filled
     * before colours are applied.
     */
    var buttonViews = mutableListOf<PointyTab>()
    internal override fun viewResourceIdentifier(): Int {
        return R.layout.tab_bar_widget
    }

    override fun configureView(view: View) {
        val layout = view as LinearLayout
        // Removing old children and clearing buttonViews stops repeated configuration from
        // stacking duplicate tabs.
        layout.removeAllViews()

        buttonViews.clear()
        for ((index, button) in buttons.withIndex()) {

            // Preload link name
            preloadLink(button.link)


            val buttonView = activity!!.inflate(R.layout.button_row_widget_tab) as PointyTab
            val label = buttonView.findViewById<TextView>(R.id.text_field)
            label.text = button.name
            val icon = buttonView.findViewById<ImageHolder>(R.id.icon)
            val iconColor = colorWithName(Colors.ForegroundColor).toInt()
            icon.setIcon(button.icon, 24, iconColor)
            // A weight of 1.0 on every tab shares the row's width equally between them.
            buttonView.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
            buttonView.setBackgroundColor(Color.TRANSPARENT)


            // A single tab gets no click handler, so tapping it neither changes the selection nor
            // opens its link.
            if (buttons.size > 1) {
                buttonView.setOnClickListener(object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // A fixed bar keeps its pointed layout and only follows the link.
                        if (!fixed) {
                            currentTabIndex = index
                            updateTabColors()
                        }
                        openLink(button.link)
                    }
                })
            }

            buttonViews.add(buttonView)
            layout.addView(buttonView)
        }

        updateTabColors()
    }

    /**
     * Index into buttonViews of the highlighted tab; it starts at the first tab and changes only
     * on a tap in a non-fixed bar.
     */
    var currentTabIndex = 0

    fun updateTabColors() {
        for ((i, view) in buttonViews.withIndex()) {
            // The selected tab is drawn 80 lighter than the contrast colour and opened, while all
            // others use the plain contrast colour and are closed.
            if (i == currentTabIndex && !fixed) {
                view.setColor(AppColor.contrastColor(this).lighten(80))
                view.setOpen(true)
            } else {
                view.setColor(AppColor.contrastColor(this))
                view.setOpen(false)
            }
            // Requests a redraw so the new colour and open state appear.
            view.invalidate()
            val label = view.findViewById<TextView>(R.id.text_field)
            label.setTextColor(AppColor.white().toInt())
        }

        // Special case for fixed tab bars
        if (fixed && buttonViews.isNotEmpty()) {
            // With an even count the two middle tabs share a point, and with an odd count the
            // single middle tab is opened. For example, 4 tabs give s/2 = 2.0, which equals
            // round(2.0) = 2, so tabs 1 and 2 share a point. With 3 tabs, 1.5 differs from
            // round(1.5) = 2, so tab 1 opens.
            val s = buttonViews.size.toDouble()
            val m = Math.round(s / 2)

            if (s / 2 == m.toDouble()) {
                // Two in the middle
                buttonViews[m.toInt() - 1].sharePoint(true)
                buttonViews[m.toInt()].sharePoint(false)
            } else {

                buttonViews[(s / 2).toInt()].setOpen(true)


            }
        }
    }


}

/*
 * Builds a single row of equally wide buttons from the subSet(3) of the parsed buttons. Each
 * button is an inflated label with its icon hidden, inside a FrameLayout that has its own
 * background. Per-button style colours override the app's default background and text colours. The
 * row is emptied before it is filled, so binding again replaces the buttons.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.classi_button_row_widget.view.*
import kotlinx.android.synthetic.main.classi_button_row_widget_item.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonRowWidget
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.subSet
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiButtonRowWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    internal override fun viewResourceIdentifier() = R.layout.classi_button_row_widget

    val data = DataStructureClassiButtonRowWidget(obj)

    override fun configureView(view: View) {

        view.buttons.removeAllViews()
        // The weightSum equals the number of containers added below, and each container has weight
        // 1. So two buttons each take half the width, and three take a third each.
        view.buttons.weightSum = data.buttons.subSet(3).size.toFloat()

        data.buttons.subSet(3).forEach { btn ->

            val background = btn.obj.optJSONObject("style")?.optColor("background") ?: AppColor.backgroundColor(this)
            val textColor = btn.obj.optJSONObject("style")?.optColor("text_color") ?: AppColor.textColor(this)

            val item = view.context.inflate(R.layout.classi_button_row_widget_item)
            item.label.text = btn.title
            item.label.setTextColor(textColor.toInt())
            item.icon.visibility = View.GONE

            val container = FrameLayout(view.context)
            // The click is set on the inflated item, not on the container, so only the item's area
            // reacts.
            item.setOnClickListener {
                openLink(btn.link)
            }

            container.setAppColor(background)
            container.addView(item)
            view.buttons.addView(container)

            // The layout params are set after addView and replace the defaults the container got
            // when it was added. This gives it full width and a weight of 1 in the row.
            container.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1f
            )
        }
    }

}

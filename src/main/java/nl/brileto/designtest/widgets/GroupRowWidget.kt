/*
 * Shows a group as a row with an image or icon, a title, a subtitle and a category tag, all read
 * from a JSON object. configureView binds the labels through a local bindLabel helper. Selecting
 * the row opens its link after the base handling, while the ripple is added only when the link is
 * defined.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import kotlinx.android.synthetic.main.group_row_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class GroupRowWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier(): Int {
        return R.layout.group_row_widget
    }

    val title = obj.getStringWithDefault("title", "")
    val subtitle = obj.getStringWithDefault("sub_title", "")
    val category = obj.getStringWithDefault("category", "")
    val image = obj.getStringWithDefault("image", "")
    val icon = obj.getStringWithDefault("icon", "")
    val link = obj.optLink("link")

    override fun configureView(view: View) {
        preloadLink(link)

        if (link.isDefined()) {
            view.setRipple(this)
        }

        // Tags
        (view.categoryLabel.background as GradientDrawable).setColor(Color.parseColor("#f2f2f2"))
        view.categoryLabel.setTextColor(Color.parseColor("#b0b0b0"))


        // Labels
        fun TextView.bindLabel(text: String, hiddenVisibility: Int = View.GONE) {
            if (!text.isBlank()){
                this.text = text
                this.setTextColor(this@GroupRowWidget.colorWithName(Node.Colors.TextColor).toInt())
                this.visibility = View.VISIBLE
            }else {
                this.text = text
                this.visibility = hiddenVisibility
            }
        }

        view.titleLabel.bindLabel(title)
        view.subtitleLabel.bindLabel(subtitle)
        view.categoryLabel.bindLabel(category, View.INVISIBLE)

        view.imageView.setBackgroundColor(AppColor("#F2F2F2").toInt())
        if (image.isNotBlank()) {
            view.imageView.setImage(image)
        }
        else if (icon.isNotBlank()) {
            view.imageView.setImage(icon, colorWithName(Node.Colors.ContrastColor).toInt())
            view.imageViewMask.setMask(ColorDrawable(Color.BLACK))
        }
    }

    override fun isSelectable(): Boolean {
        return true
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

}

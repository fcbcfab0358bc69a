/*
 * Shows a picture above a block of text and sizes itself to fill the height left below the widgets
 * placed before it. The picture comes from the image URL, or else from the icon URL, tinted with
 * the contrast color. With neither, the image view is made invisible, so it still keeps its space.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.ImageView
import kotlinx.android.synthetic.main.explanation_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.textColor
import org.json.JSONObject

class ExplanationWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    override fun viewResourceIdentifier(): Int {
        return R.layout.explanation_widget
    }
    val imageUrl = obj.getStringWithDefault("image", "")
    val iconUrl = obj.getStringWithDefault("icon", "")
    val text =  obj.getStringWithDefault("text", "")
    override fun isSelectable(): Boolean {
        return true
    }

    override fun configureView(view: View) {
        if(!imageUrl.isBlank()) {
            view.imageView.visibility = View.VISIBLE
            view.imageView.setImage(imageUrl)
        } else if(!iconUrl.isBlank()) {
            view.imageView.visibility = View.VISIBLE
            view.imageView.setIcon(iconUrl, 300, AppColor.contrastColor(this))
        } else {
            view.imageView.visibility = View.INVISIBLE
        }

        view.imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        view.textfield.text = text
        view.textfield.textColor = AppColor.textColor(this).toInt()
    }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        AlmaLog.d("width $width height $height")
        // 70%
        val missingHeight = before.map({ it.view?.height }).filterNotNull().sum()
        AlmaLog.d("Missing Height: $missingHeight")
        val defaultHeight = (width * 0.7).toInt()
        // The height is the larger of 70% of the width and the room the preceding widgets leave
        // free; views not yet created count as zero. Example: width 1000, height 1600 and earlier
        // heights 300 and 200 give max(700, 1100) = 1100. Earlier heights summing to 1000 give
        // max(700, 600) = 700.
        val h = Math.max(defaultHeight, height - missingHeight)
        AlmaLog.d("Height $defaultHeight $height $missingHeight $h")
        view.layoutParamsSetSize(width, h)
        view.requestLayout()
    }
}

/*
 * Shows an ad made of an optional title and an image that opens a link when selected.
 * configureView preloads the link, makes the label and image visible, and then lets
 * displayNormalAds hide whatever has no content.
 */
package nl.brileto.designtest.widgets

import android.view.View
import kotlinx.android.synthetic.main.ad_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class AdWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val obj = obj
    val title = obj.getStringWithDefault("title", "")
    val image = obj.getStringWithDefault("image", "")
    val link = obj.optLink("link")

    override fun configureView(view: View) {
        preloadLink(link)
        // displayNormalAds only ever sets GONE, so this reset is what brings both views back when
        // the same view is configured again.
        view.titleLabel.visibility = View.VISIBLE
        view.imageView.visibility = View.VISIBLE
        view.titleLabel.visibility = View.VISIBLE
        displayNormalAds(view)
    }

    /**
     * A blank title hides only the label. If the image is blank too, the whole view is hidden, so
     * for title "" and image "" nothing shows. setImage still runs in every case.
     */
    private fun displayNormalAds(view: View) {
        if(title.isBlank()) {
            view.titleLabel.visibility = View.GONE
            if(image.isBlank()) {
                view.visibility = View.GONE
            }
        } else {
            view.titleLabel.text = title
            view.titleLabel.setTextColor(AppColor.textColor(this).toInt())
        }
        view.imageView.setImage(image)
    }

    override fun onSelect(view: View) {
        super.onSelect(view)
        openLink(link)
    }

    override fun isSelectable(): Boolean {
        return true
    }


    override fun viewResourceIdentifier(): Int {
        return R.layout.ad_widget
    }
}

/*
 * Builds a tappable photo-album tile from a JSON object. Its fields are read once at construction,
 * with defaults for missing keys. configureView then pushes those fields into the
 * photo_album_widget layout and preloads the album link. Selecting the tile opens that same link.
 * Label, ripple and button colors come from the app's color helpers.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.Ripple
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setLabelOrHide
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class PhotoAlbumWidget(obj: JSONObject, parent: Node?) :
    Widget(obj, parent) {

    /**
     * A missing name falls back to "???", so the title always has text.
     */
    val name = obj.getStringWithDefault("name", "???")
    val icon =  obj.getStringWithDefault("icon", "")
    val date = obj.getStringWithDefault("date", "")
    /**
     * Read as an int before turning it into text, so a missing count shows as "0".
     */
    val count = obj.optInt("count", 0).toString()
    val image = obj.getStringWithDefault("image", "")
    val link: Link = obj.optLink("link")
    val mask = obj.optBoolean("mask", true)

    override fun onSelect(view: View) {
        super.onSelect(view)
        // The base selection handling runs before the link is opened.
        openLink(this.link)
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.photo_album_widget
    }

    override fun configureView(view: View) {
        preloadLink(this.link)

        view.setBackgroundColor(Color.TRANSPARENT)
        view.findViewById<ImageHolder>(R.id.backgroundAlbumView).setImage(image)

        val titleLabel = view.findViewById<TextView>(R.id.titleLabel)
        titleLabel.setLabelOrHide(name, AppColor.white())

        val subtitleLabel = view.findViewById<TextView>(R.id.subtitleLabel)
        // Because of the fixed separator, the subtitle is never empty; a missing date and count
        // give " - (0)".
        subtitleLabel.setLabelOrHide("$date - ($count)", AppColor.white())

        val transColor = AppColor.transparent()
        // The ripple starts from a transparent base and uses this node's contrast color.
        view.findByIdAndType<View>(R.id.ripple_effect).background = Ripple.getAdaptiveRippleDrawable(transColor, colorWithName(Node.Colors.ContrastColor))

        view.findViewById<RelativeLayout>(R.id.nextAlbumButton).setGradientBackgroundColor(AppColor.contrastColor(this))
        view.findViewById<ImageHolder>(R.id.nextAlbumButtonLabel).setIcon(icon, 10, AppColor.white().toInt())
    }

    override fun isSelectable(): Boolean {
        return true
    }

}

/*
 * Shows a single tappable button made of a label and an optional picture, configured from the
 * widget's JSON. configureView preloads the link and sets a transparent background, adding a
 * highlight ripple only when a link is defined. It then calls setImage to fill the picture from
 * either an image or an icon name. When show_loading_indicator is set, onSelect swaps the picture
 * for a progress bar before opening the link. onMessage swaps it back once a REQUEST_FINALIZED
 * message arrives, and setImage is the shared step that restores the picture state.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage
import org.json.JSONObject

class ButtonWidget(val obj : JSONObject, parent : Node?) : Widget(obj, parent) {

    /**
     * These values are read once at construction. Missing keys give "???" for the name, empty
     * strings for icon, image and badge, and false for both flags.
     */
    val name : String = obj.getStringWithDefault("name", "???")
    val icon : String = obj.getStringWithDefault("icon", "")
    val image : String = obj.getStringWithDefault("image", "")
    val badge : String = obj.getStringWithDefault("badge", "")
    var link : Link = obj.optLink("link")
    val mask : Boolean = obj.optBoolean("mask", false)
    val show_loading_indicator : Boolean = obj.optBoolean("show_loading_indicator", false)

    override fun viewResourceIdentifier() : Int {
        return R.layout.button_widget
    }

    override fun isSelectable() : Boolean {
        return true
    }

    override fun configureView(view : View) {
        preloadLink(link)
        view.setBackgroundColor(Color.TRANSPARENT);
        // Without a defined link the view gets no ripple, so a tap shows no highlight.
        if(link.isDefined()) {
            view.setRipple(AppColor(Color.TRANSPARENT), AppColor.highlightColor(this))
        }
        val imageView = view.findViewById<ImageHolder>(R.id.imageView)
        // Both picture views start hidden. setImage then makes the image holder visible again,
        // while iconView stays invisible.
        imageView.visibility = View.INVISIBLE
        view.findViewById<ImageView>(R.id.iconView).visibility = View.INVISIBLE
        setImage(view)
        view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        view.findViewById<TextView>(R.id.textView).text = name
        view.findViewById<TextView>(R.id.textView).setTextColor(AppColor.textColor(this).toInt())
    }

    /**
     * Puts the view back in its non-loading state, with mask and image visible and progress
     * hidden. A non-blank image wins and gets a light grey backdrop and text-color tint; it is
     * masked by the egg drawable when mask is true, otherwise by a black ColorDrawable. An icon
     * gets a transparent backdrop and the contrast color. With neither, the holder is visible but
     * nothing is set on it.
     */
    private fun setImage(view: View) {
        view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility = View.VISIBLE
        view.findViewById<ImageHolder>(R.id.imageView).visibility = View.VISIBLE
        view.findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
        if(image.isNotBlank()){
            view.findViewById<ImageHolder>(R.id.imageView).setBackgroundColor(AppColor.lightgrey().toInt())
            view.findViewById<ImageHolder>(R.id.imageView).setImage(image, AppColor.textColor(this).toInt())
            if(mask) {
                view.findViewById<MaskableFrameLayout>(R.id.maskView).setMask(R.drawable.egg)
            } else {
                view.findViewById<MaskableFrameLayout>(R.id.maskView).setMask(ColorDrawable(Color.BLACK))
            }
        } else if(icon.isNotBlank()){
            view.findViewById<ImageHolder>(R.id.imageView).setBackgroundColor(AppColor.transparent().toInt())
            view.findViewById<ImageHolder>(R.id.imageView).setImage(icon, AppColor.contrastColor(this).toInt())
            view.findViewById<MaskableFrameLayout>(R.id.maskView).setMask(ColorDrawable(Color.BLACK))
        }
    }

    override fun onMessage(message : WidgetMessage) {
        super.onMessage(message)
        // This only acts when the loading indicator is enabled. view may be null here, so each
        // step is skipped when no view is attached. setImage also hides the progress bar, which
        // undoes what onSelect did.
        if(message.type == WidgetMessage.Type.REQUEST_FINALIZED && show_loading_indicator) {
            view?.findViewById<ImageHolder>(R.id.imageView)?.visibility =View.VISIBLE
            view?.findViewById<MaskableFrameLayout>(R.id.maskView)?.visibility =View.VISIBLE
            view?.let { setImage(it) }
        }
    }


    override fun onSelect(view : View) {
        super.onSelect(view)
        // The progress bar stays visible until onMessage receives REQUEST_FINALIZED; until then
        // the picture is not restored.
        if(show_loading_indicator) {
            view.findViewById<ImageHolder>(R.id.imageView).visibility =View.GONE
            view.findViewById<MaskableFrameLayout>(R.id.maskView).visibility =View.GONE
            view.findViewById<ProgressBar>(R.id.loading).visibility =View.VISIBLE
        }

        openLink(link)
    }


}

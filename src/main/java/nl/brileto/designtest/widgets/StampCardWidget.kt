/*
 * Renders a stamp card with white title, subtitle and top-right text over a rounded gradient, a
 * progress bar filled to a percentage, and an optional alert row. configureView fills in the texts
 * and colors and sends card clicks to openLink. onAttach sizes the used part of the progress bar
 * from the holder's width, which may still be zero before layout. For that reason configureView
 * calls it right away and again from a one-shot global layout listener.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setRippleWithDrawable
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class StampCardWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val title: String            = obj.getStringWithDefault("title", "")
    val sub_title: String        = obj.getStringWithDefault("sub_title", "")
    val right_top_text: String   = obj.getStringWithDefault("right_top_text", "")
    val used_color: AppColor     = obj.optColor("used_color", AppColor(Color.RED))
    val available_color: AppColor = obj.optColor("available_color", AppColor(Color.TRANSPARENT))
    val card_color: AppColor     = obj.optColor("background_color", AppColor.grey())
    /**
     * Always white; unlike the other colors it is not read from the JSON.
     */
    val text_color_int: AppColor = AppColor.white()
    val alert_icon: String        = obj.getStringWithDefault("alert_icon", "md_error")
    val alert_color: AppColor     = obj.optColor("alert_color", AppColor("#000000"))
    val alert_text: String        = obj.getStringWithDefault("alert_text", "")
    /**
     * Percent of the progress holder's width drawn as used; 27 when the key is absent.
     */
    val percentage: Int          = obj.optInt("percentage", 27)
    val link: Link              = obj.optLink("link")

    override fun viewResourceIdentifier(): Int {
        return R.layout.stamp_card_widget
    }

    public override fun onAttach(view: View){
        super.onAttach(view)
        val layout = view.findViewById<LinearLayout>(R.id.progress_holder)
        // Multiplying before dividing keeps integer precision: a 400 px holder at 27 gives 400 *
        // 27 / 100 = 108 px, whereas 27 / 100 first would give 0.
        val len = layout.width * percentage / 100
        val layoutParams = view.findViewById<View>(R.id.progress_used).layoutParams
        // Only LinearLayout params are resized; with any other params type the used bar keeps its
        // layout size.
        if(layoutParams is LinearLayout.LayoutParams){
            layoutParams.width = len
            // Reassigning the params makes the view request a new layout with the changed width.
            view.findViewById<View>(R.id.progress_used).layoutParams = layoutParams
        }
    }

    override fun configureView(view: View) {

        preloadLink(link)
        view.findViewById<TextView>(R.id.title).text               = title
        view.findViewById<TextView>(R.id.subtitle1).text           = sub_title
        view.findViewById<TextView>(R.id.availability).text        = right_top_text

        // Diagonal gradient from the card color at top left to a lightened version of it at bottom
        // right.
        val gdWithGradient = GradientDrawable(
                GradientDrawable.Orientation.TL_BR,
                intArrayOf(card_color.toInt(), card_color.lighten(80).toInt()))
        gdWithGradient.setCornerRadius(25f)

        view.findViewById<LinearLayout>(R.id.background_card).setRippleWithDrawable(gdWithGradient, AppColor.contrastColor(this))

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
            // Clips the card's children to the rounded outline of its background; the property
            // only exists from Lollipop on.
            view.findViewById<LinearLayout>(R.id.background_card).clipToOutline = true
        }

        // A faint black tint sets the header apart from the card body.
        val header_color = AppColor.black().setAlpha(0.07)

        view.findViewById<LinearLayout>(R.id.header).backgroundColor = header_color.toInt()

        view.findViewById<TextView>(R.id.title).setTextColor(text_color_int.toInt())
        view.findViewById<TextView>(R.id.subtitle1).setTextColor(text_color_int.toInt())
        view.findViewById<TextView>(R.id.availability).setTextColor(text_color_int.toInt())
        view.findViewById<ImageHolder>(R.id.next).setColorFilter(text_color_int.toInt(), PorterDuff.Mode.SRC_IN);

        view.findViewById<LinearLayout>(R.id.background_card).setOnClickListener {
            openLink(link)
        }



        view.findViewById<LinearLayout>(R.id.progress_holder).backgroundColor = available_color.toInt()
        view.findViewById<View>(R.id.progress_used).backgroundColor = used_color.toInt()

        // First sizing pass; if the holder has not been laid out yet, its width is zero, and so is
        // the used bar's.
        onAttach(view)

        // Size the progress bar again once the holder has been laid out and has a width
        lateinit var observer: ViewTreeObserver.OnGlobalLayoutListener

        // The lateinit variable lets the listener pass itself to removeOnGlobalLayoutListener.
        observer = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                onAttach(view)

                // Removing the listener after its first call limits the resize to a single layout
                // pass.
                view.findViewById<LinearLayout>(R.id.progress_holder).viewTreeObserver.removeOnGlobalLayoutListener(observer)
            }
        }

        view.findViewById<LinearLayout>(R.id.progress_holder).viewTreeObserver.addOnGlobalLayoutListener(observer)

        // A blank alert text, whitespace included, hides the whole alert row.
        if(!alert_text.isBlank()){
            view.findViewById<LinearLayout>(R.id.alert_holder).visibility               = View.VISIBLE
            view.findViewById<TextView>(R.id.alert_text).text                           = alert_text
            view.findViewById<TextView>(R.id.alert_text).setTextColor(alert_color.toInt())
            view.findViewById<ImageHolder>(R.id.alert_image).setIcon(   alert_icon, 50, alert_color.toInt())
        } else {
            view.findViewById<LinearLayout>(R.id.alert_holder).visibility = View.GONE
        }
    }

}

/*
 * Shows a person row from a JSON object parsed into data: a title, an image, a row of small icon
 * buttons, an optional icon over the image and an optional action button. The icon buttons are
 * built again on every configureView, and the container is emptied before they are added. A tap on
 * the row opens data.link, while the action button opens its own particle's link.
 */
package nl.brileto.designtest.classiwidgets

import android.os.Build
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiPersonExtendedWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class ClassiPersonExtendedWidget (val obj: JSONObject, parent: Node?) : Widget(obj, parent){
    val data = DataStructureClassiPersonExtendedWidget(obj)
    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_person_extended_widget
    }

    override fun configureView(view: View) {
        this.customSeparator = SeparatorSettings(64f, 16f)
        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))
        view.findViewById<ImageHolder>(R.id.image).setImage(data.image)

        this.preloadLink(data.link)
        view.setOnClickListener {
            openLink(data.link)
        }
        view.setRipple(this)

        // Makes a new 16-size CircleButton for each icon particle, in list order. On API 21 and
        // up, clipToOutline is set to false.
        var icons = data.icons.map {
            val cb = CircleButton(view.context, null)
            cb.inner_size = 11f
            cb.outer_size = 16f
            cb.set_elevation = 15f
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cb.clipToOutline = false
            }



            cb.setIconParticle(it, this)
            cb
        }

        // An empty icon list hides the container entirely.
        if (data.icons.isEmpty()) {
            view.findViewById<RelativeLayout>(R.id.icons).visibility = View.GONE
        } else {
            view.findViewById<RelativeLayout>(R.id.icons).visibility = View.VISIBLE
        }
        // Clears icons from an earlier configure, so a reused view does not stack old buttons.
        view.findViewById<RelativeLayout>(R.id.icons).removeAllViews()

        // The pixel size from convertDpToPixel(16f). For example, if it is 32, each icon is 32 by
        // 32 with a top margin of 16. Icon i's left margin is 16 plus (i·32·1.3) truncated, giving
        // 16, 57 and 99 for i = 0, 1 and 2.
        val datasize = view.context.convertDpToPixel(16f)
        icons.forEachIndexed { i, circleButton ->
            val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(datasize, datasize)
            params.topMargin = datasize / 2
            params.leftMargin = datasize / 2 + (i * datasize * 1.3).toInt()
            circleButton.layoutParams = params
            view.findViewById<RelativeLayout>(R.id.icons).addView(circleButton)
        }

        view.findViewById<ImageHolder>(R.id.continue_button).setIcon("cl_chevron_right", 30, AppColor.textColor(this))

        // The optional icon is sized 20 outer and 13 inner; without one it is set to GONE.
        val imageIcon = data.imageIcon
        if (imageIcon != null) {
            AlmaLog.d("Got Icon ${data.title}")
            view.findViewById<CircleButton>(R.id.image_icon).visibility = View.VISIBLE
            view.findViewById<CircleButton>(R.id.image_icon).outer_size = 20f
            view.findViewById<CircleButton>(R.id.image_icon).inner_size = 13f
            view.findViewById<CircleButton>(R.id.image_icon).setIconParticle(imageIcon, this)

        } else {
            view.findViewById<CircleButton>(R.id.image_icon).visibility = View.GONE
        }

        val buttonParticle = data.button

        // The action button has its own click listener for buttonParticle.link, separate from the
        // row's data.link.
        if (buttonParticle != null) {
            view.findViewById<CircleButton>(R.id.button).visibility = View.VISIBLE
            view.findViewById<CircleButton>(R.id.button).outer_size = 25f
            view.findViewById<CircleButton>(R.id.button).inner_size = 25f
            val circleButton = view.findViewById<CircleButton>(R.id.button)
            circleButton.setButtonParticle(buttonParticle, this)
            view.findViewById<CircleButton>(R.id.button).setOnClickListener {
                openLink(buttonParticle.link)
            }
        } else {
            view.findViewById<CircleButton>(R.id.button).visibility = View.GONE
        }

    }
}

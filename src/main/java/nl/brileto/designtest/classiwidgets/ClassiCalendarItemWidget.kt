/*
 * Fills a calendar row from its JSON data: an image with placeholder and error fallbacks, three
 * text lines, a tap that opens data.link, a row of round icon buttons and a row of badge labels.
 * The link is preloaded while the view is configured. The icon and badge containers are emptied
 * before they are filled, so configuring the same view again does not pile up children. The first
 * and last badges get rounded outer corners and the middle ones are plain rectangles, so together
 * they read as one segmented pill.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCalendarItemWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class ClassiCalendarItemWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiCalendarItemWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_calendar_widget_particle
    }

    override fun configureView(view: View) {
        view.findViewById<ImageHolder>(R.id.imageholder).setImage(data.image)
        view.findViewById<ImageHolder>(R.id.imageholder).placeholder = R.drawable.placeholder
        view.findViewById<ImageHolder>(R.id.imageholder).errorFallback = R.drawable.placeholder

        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.line1).text = data.line1
        view.findViewById<TextView>(R.id.title).text = data.title
        // A true state uses the normal text colour; a false state greys all three lines with the
        // placeholder colour.
        val color = if(data.state) {AppColor.textColor(this)} else {AppColor.placeholderColor(this)}
        view.findViewById<TextView>(R.id.subtitle).setTextColor(color.toInt())
        view.findViewById<TextView>(R.id.title).setTextColor(color.toInt())
        view.findViewById<TextView>(R.id.line1).setTextColor(color.toInt())

        this.preloadLink(data.link)

        view.setOnClickListener() { this.openLink(data.link) }


        // add all the icons
        val elements:List<CircleButton> = data.icons.map() {
            // Each icon becomes a small CircleButton with inner size 12 and outer size 17, and a 1
            // by 1 fallback layout.
            CircleButton(view.context, null).apply {
                this.fallback = LinearLayout.LayoutParams(1,1)
                this.inner_size = 12.0f
                this.outer_size = 17.0f
                this.setIconParticle(it, this@ClassiCalendarItemWidget)
            }
        }
        // One 10 by 10 spacer is made per icon; the size is in raw pixels, not dp.
        val spacers = elements.map() {
            View(view.context).apply {
                this.layoutParams = LinearLayout.LayoutParams(10, 10)
            }
        }
        // This interleaves icons and spacers: with icons a, b and c the list is a, s, b, s, c, s.
        val widgets = elements.zip(spacers).flatMap() {listOf(it.first, it.second)}

        view.findViewById<LinearLayout>(R.id.icons).removeAllViews()
        if(widgets.isNotEmpty())
            // The trailing spacer is dropped so that spacers sit only between icons; three icons
            // add five views. The isNotEmpty check is needed because subList(0, -1) would throw on
            // an empty list.
            widgets.subList(0, widgets.size-1).forEach() { view.findViewById<LinearLayout>(R.id.icons).addView(it) }

        // add all the badges
        view.findViewById<LinearLayout>(R.id.badges).removeAllViews()
        data.badges.mapIndexed() { index, it ->
            TextView(view.context).apply {
                this.text = it.title

                // Every badge has a fixed width of 30dp, converted to pixels, and a single centred
                // line.
                val size = view.context.convertDpToPixel(30.0f).toInt()
                this.layoutParams = LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.WRAP_CONTENT)
                this.setLines(1)
                this.gravity = Gravity.CENTER
                // The badge's own text colour is used if present; otherwise the inverted text
                // colour.
                this.setTextColor((it.textColor ?: AppColor.invertedTextColor(this@ClassiCalendarItemWidget)).toInt())

                // Corner radii come in x,y pairs for top-left, top-right, bottom-right and
                // bottom-left. Index 0 rounds the left side, so a lone badge rounds only its left
                // corners.
                if(index==0) {
                    val drawable = GradientDrawable()
                    drawable.setColor((it.backgroundColor ?: AppColor.contrastColor(this@ClassiCalendarItemWidget)).toInt())
                    drawable.cornerRadii = floatArrayOf(40.0f, 40.0f, 0.0f, 0.0f, 0.0f, 0.0f, 40.0f, 40.0f)
                    this.background = drawable
                } else if (index==data.badges.size-1) {
                    val drawable = GradientDrawable()
                    drawable.setColor((it.backgroundColor ?: AppColor.contrastColor(this@ClassiCalendarItemWidget)).toInt())
                    drawable.cornerRadii = floatArrayOf(0.0f, 0.0f, 40.0f, 40.0f, 40.0f, 40.0f, 0.0f, 0.0f)
                    this.background = drawable
                } else {
                    this.setBackgroundColor((it.backgroundColor ?: AppColor.contrastColor(this@ClassiCalendarItemWidget)).toInt())
                }

                // Adds 2dp of padding on all sides, converted to pixels.
                val padding = view.context.convertDpToPixel(2.0f).toInt()
                this.setPadding(padding, padding, padding, padding)
            }
        }.forEach() {
            view.findViewById<LinearLayout>(R.id.badges).addView(it)
        }
    }


}

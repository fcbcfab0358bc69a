/*
 * Shows a title and subtitle above a row of at most four coloured badge labels, which are built in
 * code from the parsed badge list. The text is styled first, then greyed out when the data state
 * is false. The badge row is cleared and rebuilt on every configure, and tapping anywhere on the
 * view opens the data's link.
 */
package nl.brileto.designtest.classiwidgets

import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiBadgeParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiInfoBadgesWidget
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.padding
import org.json.JSONObject

class ClassiInfoBadgesWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiInfoBadgesWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_info_badges_widget

    override fun configureView(view: View) {
        view.findViewById<TextView>(R.id.subtitle).text = data.subtitle
        view.findViewById<TextView>(R.id.title).text = data.title

        view.findViewById<TextView>(R.id.subtitle).setWidgetStyle(data.subtitle_style(this))
        view.findViewById<TextView>(R.id.title).setWidgetStyle(data.title_style(this))

        // This runs after setWidgetStyle, so the placeholder colour is the last colour set on both
        // texts in this method.
        if (!data.state) {
            view.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.placeholderColor(this).toInt())
            view.findViewById<TextView>(R.id.title).setTextColor(AppColor.placeholderColor(this).toInt())
        }

        preloadLink(data.link)

        view.setOnClickListener {
            openLink(data.link)
        }

        // The row is cleared first so that calling configureView again on the same view does not
        // add a second set of badges.
        view.findViewById<LinearLayout>(R.id.badges).removeAllViews()

        // Only the first four badges are kept. For example, seven badges give subList(0, 4), while
        // four or fewer are used as they are.
        val badgesArray: List<DataStructureClassiBadgeParticle> = if(data.badges.size > 4) {
            data.badges.subList(0, 4)
        } else {
            data.badges
        }

        badgesArray.mapIndexed { index, item -> 
            val label = TextView(view.context)
            label.text = item.title
            // Each label is a fixed 30 dp wide, one line high and centred. Its text and background
            // colours fall back to theme colours when the badge gives none.
            label.layoutParams = LinearLayout.LayoutParams(view.context.convertDpToPixel(30f), LinearLayout.LayoutParams.WRAP_CONTENT)
            label.setLines(1)
            label.gravity = Gravity.CENTER
            label.setTextColor((item.textColor ?: AppColor.invertedTextColor(this)).toInt())

            val backgroundColor = (item.backgroundColor ?: AppColor.contrastColor(this)).toInt()

            // cornerRadii holds x/y pixel pairs in the order top-left, top-right, bottom-right,
            // bottom-left. The first badge rounds its left corners, the last badge rounds its
            // right corners, and middle badges get a plain fill, so the row forms one pill. A
            // single badge matches index 0, so only its left corners are rounded.
            if (index == 0) {
                val gradientDrawable = GradientDrawable()
                gradientDrawable.setColor(backgroundColor)
                gradientDrawable.cornerRadii = floatArrayOf(40f, 40f, 0f, 0f, 0f, 0f, 40f, 40f)
                label.background = gradientDrawable
            } else if (index == badgesArray.size - 1) {
                val gradientDrawable = GradientDrawable()
                gradientDrawable.setColor(backgroundColor)
                gradientDrawable.cornerRadii = floatArrayOf(0f, 0f, 40f, 40f, 40f, 40f, 0f, 0f)
                label.background = gradientDrawable
            } else {
                label.setBackgroundColor(backgroundColor)
            }

            label.padding = view.context.convertDpToPixel(2f)

            label
        }.forEach {
            view.findViewById<LinearLayout>(R.id.badges).addView(it)
        }
    }
}

/*
 * Builds a grid of course tiles from a JSON-backed list, two tiles per row. configureView first
 * empties the courses container. It then maps each entry to a view through the companion
 * factories, choosing the factory by the entry's particle type. Unknown entries are logged and
 * dropped. The remaining views are grouped into horizontal LinearLayouts. Both factories take the
 * widget as a parameter, which they use to resolve styles and open links.
 */
package nl.brileto.designtest.classiwidgets

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseBlockWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseButtonParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiCourseItemParticle
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.SquareHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.jetbrains.anko.backgroundColor
import org.json.JSONObject

class ClassiCourseBlockWidget(val obj: JSONObject, parent: Node?):Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_course_block_widget
    }

    val data = DataStructureClassiCourseBlockWidget(obj)

    override fun configureView(view: View) {
        // Emptying the container first stops a repeated configureView call on the same view from
        // appending a second set of rows.
        view.findViewById<LinearLayout>(R.id.courses).removeAllViews()

        // Course views are laid out in rows of two
        data.courses.map {
            when (it) {
                is DataStructureClassiCourseItemParticle -> {
                    val imageView = createItemParticle(it, view.context, this@ClassiCourseBlockWidget)
                    imageView
                }
                is DataStructureClassiCourseButtonParticle -> {
                    val button = createButtonParticle(it, view.context, this@ClassiCourseBlockWidget)
                    button
                }
                else -> {
                    // Returning null lets filterNotNull remove the entry, so an unknown type
                    // leaves no empty cell in the grid.
                    AlmaLog.e(Exception("Unknown item!!"))
                    null
                }
            }
        }.filterNotNull().asSequence().batch(2).forEach { row ->
            val rowView = LinearLayout(view.context)
            // A weightSum of 2, with each child at width 0 and weight 1, gives every tile half the
            // row. A row holding only one tile therefore still spans half the width, not the full
            // width.
            rowView.weightSum = 2F

            row.forEach {
                val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F)
                params.leftMargin = view.context.convertDpToPixel(0F)
                // Every tile gets a 20dp right margin, including the second tile in a row. The
                // 10dp top margin is what separates consecutive rows.
                params.rightMargin = view.context.convertDpToPixel(20F)
                params.topMargin = view.context.convertDpToPixel(10F)
                params.bottomMargin = view.context.convertDpToPixel(0F)
                it.layoutParams = params
                rowView.addView(it)
            }

            view.findViewById<LinearLayout>(R.id.courses).addView(rowView)
        }

    }

    companion object {
        fun createItemParticle(course: DataStructureClassiCourseItemParticle, context: Context, widget: Widget): View {
            val itemView = context.inflate(R.layout.classi_course_block_widget_image)
            itemView.findViewById<ImageHolder>(R.id.image).placeholder = R.drawable.placeholder
            itemView.findViewById<ImageHolder>(R.id.image).errorFallback = R.drawable.placeholder
            itemView.findViewById<ImageHolder>(R.id.image).setImage(course.image)

            itemView.findViewById<TextView>(R.id.title).text = course.title

            // The style's font size is cleared before it is applied, so the course style sets the
            // title's other properties but not its size.
            itemView.findViewById<TextView>(R.id.title).setWidgetStyle(
                course.title_style(widget).copy(
                    font_size = null
                )
            )

            itemView.findViewById<TextView>(R.id.subtitle).text = course.subtitle
            itemView.findViewById<TextView>(R.id.subtitle).setWidgetStyle(course.subtitle_style(widget))

            // The badge on an item tile is driven by the course's button particle and button
            // style, not by the title.
            itemView.findViewById<BadgeIcon>(R.id.badge_icon).setParticle(
                course.button,
                course.button_style(widget),
                widget
            )

            itemView.setOnClickListener { widget.openLink(course.link) }

            return itemView
        }

        fun createButtonParticle(course: DataStructureClassiCourseButtonParticle, context: Context, widget: Widget): View {
            val itemView = context.inflate(R.layout.classi_course_block_widget_button)

            // The tile's colour falls back to the highlight colour and the text colour falls back
            // to the inverted text colour. The resolved textColor is used only to tint the icon,
            // because the title is coloured through setWidgetStyle below.
            val backgroundColor = course.backgroundColor ?: AppColor.highlightColor(widget)
            val textColor = course.title_style(widget).text_color ?: AppColor.invertedTextColor(widget)

            itemView.findViewById<TextView>(R.id.badge_text).text = course.title
            itemView.findViewById<TextView>(R.id.badge_text).setWidgetStyle(course.title_style(widget))

            itemView.findViewById<ImageHolder>(R.id.icon).setIcon(course.icon, 40, textColor)

            itemView.findViewById<SquareHolder>(R.id.color_holder).backgroundColor = backgroundColor.toInt()

            // Item tiles and button tiles both open the course's link on tap. Unlike the badge
            // widget, no ripple or preload is set up here.
            itemView.setOnClickListener { widget.openLink(course.link) }

            return itemView
        }
    }

}

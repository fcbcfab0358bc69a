/*
 * Renders a rounded, coloured text badge on an AppCompatTextView, optionally with icons beside the
 * title. Each setter rebuilds the badge from scratch: it sets the text and text colour, builds a
 * new GradientDrawable for fill, corner radius and optional stroke, sets padding, and makes that
 * drawable the background. setSettings takes an explicit Settings value and leaves visibility
 * alone. The setParticle and setBorderParticle overloads take a particle, a WidgetStyle and a
 * Node, take missing colours from the style or from AppColor helpers called with the node, and
 * hide the view when the particle is null. The class has no fields, so no state is carried between
 * calls.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiBadgeParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiBadgeParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.setColor
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

class BadgeIcon : AppCompatTextView {

    /**
     * The only constructor takes the AttributeSet argument, although that argument may be null.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Plain configuration for setSettings. Only title, background_color, border_width and
     * text_color must be given. Icons are optional and are tinted with text_color.
     */
    data class Settings(
            val title: String,
            val background_color: AppColor,
            val border_width: Int,
            val text_color: AppColor,
            val border_color: AppColor = AppColor.transparent(),
            val corner_radius: Float = 5f,
            val vertical_padding_dp: Float = 0f,
            val horizontal_padding_dp: Float = 10f,
            val icon_left: String? = null,
            val icon_right: String? = null,
            val icon_size: Int = 15
    )

    fun setSettings(badge: Settings) {
        text = badge.title

        setTextColor(badge.text_color.toInt())

        val shape = GradientDrawable()
        shape.setColor(badge.background_color.toInt())
        shape.cornerRadius = badge.corner_radius
        // A zero or negative width draws no stroke, and border_color is then ignored.
        if (badge.border_width > 0) {
            shape.setStroke(badge.border_width, badge.border_color.toInt())
        }

        val icon_right = badge.icon_right?.let {
            IconFactory.getDrawable(context, it, badge.icon_size, badge.text_color)
        }

        val icon_left = badge.icon_left?.let {
            IconFactory.getDrawable(context, it, badge.icon_size, badge.text_color)
        }

        // A null entry leaves that side without an icon. With intrinsic bounds, each drawable
        // keeps its own size.
        setCompoundDrawablesWithIntrinsicBounds(icon_left, null, icon_right, null)

        background = shape

        val vertical_padding_px = context.convertDpToPixel(badge.vertical_padding_dp)
        val horizontal_padding_px = context.convertDpToPixel(badge.horizontal_padding_dp)

        // Keep the view's existing padding when no padding is configured
        if (vertical_padding_px != 0 || horizontal_padding_px != 0) {
            // With the default Settings, vertical is 0 dp and horizontal is 10 dp, so this branch
            // still runs. It sets the horizontal padding to the pixel value of 10 dp and
            // overwrites any existing vertical padding with 0.
            setPadding(horizontal_padding_px, vertical_padding_px, horizontal_padding_px, vertical_padding_px)
        }

    }

    /**
     * invisibleState is applied when badge is null. It defaults to GONE, and a caller can pass
     * INVISIBLE to keep the badge's space in the layout.
     */
    fun setParticle(badge: DataStructureClassiBadgeParticle?, badge_style: WidgetStyle, node: Node, corner_radius: Float = 5f, invisibleState: Int = View.GONE) {

                    if (badge != null) {
                        this.text = badge.title

                        // The style is applied first, so the colour, background and padding set
                        // below replace anything it set for those.
                        setWidgetStyle(badge_style)

                        val shape = GradientDrawable()

                        // Colours resolve in order: the particle's own, then the style's, then the
                        // node-based fallback. For example, a particle with no colours and a style
                        // with a text colour takes its text colour from the style and its
                        // background from contrastColor(node).
                        val background = badge.backgroundColor ?: badge_style.background_color ?: AppColor.contrastColor(node)
                        val text = badge.textColor ?: badge_style.text_color ?: AppColor.invertedTextColor(node)

                        setCompoundDrawablesWithIntrinsicBounds( IconFactory.getDrawable(this.context, badge.icon, 10, text), null, null, null )
                        compoundDrawablePadding = 10


                        this.setTextColor(text.toInt())

                        shape.setColor(background)
                        shape.cornerRadius = corner_radius

                        val horizontalPadding = context.convertDpToPixel(10f)
                        // The horizontal padding is converted from dp, but the vertical 10 is
                        // passed as raw pixels.
                        this.setPadding(horizontalPadding, 10, horizontalPadding, 10)

                        this.background = shape

                        this.visibility = View.VISIBLE
                    } else {
                        this.visibility = invisibleState
                    }

    }

    /**
     * Draws a bordered badge whose stroke uses the text colour. The particle supplies only the
     * title, and the colours come from the style or the node.
     */
    fun setBorderParticle(badge: DataStructureClassiButtonParticle?, badge_style: WidgetStyle, node: Node) {


        badge?.let {
            this.text = it.title

            setWidgetStyle(badge_style)

            val shape = GradientDrawable()
            val bg_color = badge_style.background_color ?: AppColor.contrastColor(node)
            val text_color = badge_style.text_color ?: AppColor.invertedTextColor(node)

            this.setTextColor(text_color.toInt())
            shape.setColor(bg_color.toInt())
            // A radius this large fully rounds both ends of any badge up to 200 px tall.
            shape.cornerRadius = 100f
            shape.setStroke(4, text_color.toInt())


            val horizontalPadding = context.convertDpToPixel(20f)
            val verticalPadding = context.convertDpToPixel(5f)
            this.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

            this.background = shape


            this.visibility = View.VISIBLE
        } ?: run {
            this.visibility = View.GONE
        }
    }

    /**
     * Unlike the other overloads, this one never reads colours from the particle or the style and
     * always uses the node-based colours.
     */
    fun setParticle(badge: DataStructureClassiButtonParticle?, badge_style: WidgetStyle, node: Node) {


                    badge?.let {
                        this.text = it.title

                        setWidgetStyle(badge_style)

                        val shape = GradientDrawable()

                        val background = AppColor.contrastColor(node)
                        val text = AppColor.invertedTextColor(node)

                        this.setTextColor(text.toInt())

                        shape.setColor(background)
                        shape.cornerRadius = 5f

                        val horizontalPadding = context.convertDpToPixel(10f)
                        this.setPadding(horizontalPadding, 0, horizontalPadding, 0)

                        this.background = shape


                        this.visibility = View.VISIBLE
                    } ?: run {
                        this.visibility = View.GONE
                    }

    }


    fun setParticle(badge: DataStructureEiBadgeParticle?, badge_style: WidgetStyle, node: Node) {

                    badge?.let {
                        this.text = it.title

                        setWidgetStyle(badge_style)

                        val shape = GradientDrawable()

                        // Colours fall back straight to the node-based values, skipping the style.
                        val background = badge.backgroundColor ?: AppColor.contrastColor(node)
                        val text = badge.textColor ?: AppColor.invertedTextColor(node)

                        this.setTextColor(text.toInt())

                        shape.setColor(background)
                        shape.cornerRadius = 5f

                        val horizontalPadding = context.convertDpToPixel(10f)
                        this.setPadding(horizontalPadding, 0, horizontalPadding, 0)

                        // The icon is set only for a non-blank name. Otherwise any compound
                        // drawable from an earlier call stays in place.
                        if(!it.icon.isBlank()){
                            val left = IconFactory.getDrawable(this.context, badge.icon, 20, text)
                            this.setCompoundDrawables(left, null, null, null)
                        }

                        this.background = shape


                        this.visibility = View.VISIBLE
                    } ?: run {
                        this.visibility = View.GONE
                    }

    }

}

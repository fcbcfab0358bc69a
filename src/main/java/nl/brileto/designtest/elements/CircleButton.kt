/*
 * Builds a round button inside a FrameLayout, either as an inflated text label or as a centered
 * icon. Each setSettings overload clears the existing children and rebuilds the content from a
 * settings object. The particle methods fill a SettingsIcon from their data and from the mutable
 * size, border and elevation properties, so those properties must be set before a particle method
 * is called. The icon path styles this layout itself with a circle drawable, while the text path
 * styles the inflated text view instead.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Outline
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.core.view.ViewCompat
import kotlinx.android.synthetic.main.circular_button.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiIconParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiIconParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setGradientBackgroundColor
import nl.brileto.designtest.extensions.setGradientBorder
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor

class CircleButton(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    /**
     * Text-variant settings carry no size, so the diameter comes from the outer_size property at
     * the time setSettings runs.
     */
    data class SettingsText (
        val title: String = "",
        val border_width: Int = 0,
        val border_color: AppColor = AppColor.white(),
        val background: AppColor = AppColor.classi_blue,
        val text_color: AppColor = AppColor.white(),
        val font_size: Float? = null,
        val font_appearance: Int? = null
    )
    fun setSettings(settings: SettingsText){
        /**
         * Clearing first makes repeated calls replace the button instead of stacking children.
         */
        removeAllViews()

        val view = context.inflate(R.layout.circular_button)
        if(settings.font_size != null){
            view.text.textSize = settings.font_size!!
        }
        if(settings.font_appearance != null){
            TextViewCompat.setTextAppearance(view.text,settings.font_appearance!!)
        }
        view.text.text = settings.title
        val background = settings.background
        val textcolor = settings.text_color
        view.text.setAppTextColor(textcolor)
        view.text.background = ContextCompat.getDrawable(this.context, R.drawable.cirle)
        view.text.setGradientBackgroundColor(background)
        if(settings.border_width > 0) {

            view.text.setGradientBorder(settings.border_width, settings.border_color)
        }

        /**
         * Uses the outer_size property (40 dp by default), converted to pixels and applied as both
         * width and height of the text view.
         */
        val size = this.context.convertDpToPixel(outer_size)
        view.text.layoutParamsSetSize(size,size)

        addView(view)
    }


    data class SettingsIcon (
        val inner_size: Float,
        val outer_size: Float,
        val icon: String = "",
        val elevation: Float = 0f,
        val border_width: Int = 0,
        val border_color: AppColor = AppColor.white(),
        val background: AppColor = AppColor.classi_blue,
        val text_color: AppColor = AppColor.white()
    )
    fun setSettings(settings: SettingsIcon){
        removeAllViews()
        /**
         * Unlike the text variant, the circle is drawn on this layout itself, not on a child.
         */
        background = ContextCompat.getDrawable(context,R.drawable.cirle)
        setGradientBackgroundColor(settings.background)
        if(settings.border_width>0) {
            setGradientBorder(settings.border_width, settings.border_color)
        }else{
            // A non-positive width is passed on as 0, still with the configured color.
            setGradientBorder(0, settings.border_color)
        }

        if(Build.VERSION.SDK_INT>=21){
            val size = context.convertDpToPixel(settings.outer_size)
            // Circular outline so the elevation shadow follows the round shape
            outlineProvider = object : ViewOutlineProvider() {

                // The oval uses the pixel size captured when the settings were applied, so it does
                // not follow later size changes.
                override fun getOutline(view: View?, outline: Outline?) {
                    if (Build.VERSION.SDK_INT >= 21 && outline != null) {
                        outline.setOval(0,0,size,size)
                    }
                }
            }
        }
        /**
         * Elevation is applied only for positive values; clipping to padding and child bounds is
         * turned off on this view first.
         */
        if(settings.elevation > 0f){
            clipToPadding = false
            clipChildren = false
            ViewCompat.setElevation(this, settings.elevation)
        }
        val size = context.convertDpToPixel(settings.outer_size)
        /**
         * Passes the fallback layout params property along with the pixel size; it is null unless
         * it was assigned.
         */
        layoutParamsSetSize(size,size,fallback)


        val iconView = ImageHolder(context, null)
        val params = LayoutParams(context.convertDpToPixel(settings.inner_size),context.convertDpToPixel(settings.inner_size))
        /**
         * The margin centers the icon in the circle: with outer 40 dp and inner 24 dp, each side
         * gets (40 - 24) / 2 = 8 dp, converted to pixels.
         */
        val margin = context.convertDpToPixel((settings.outer_size - settings.inner_size)/2)
        params.setMargins(margin,margin,margin,margin)
        params.gravity = Gravity.CENTER
        iconView.layoutParams = params
        /**
         * The icon is requested with the fixed value 24 and tinted with text_color.
         */
        iconView.setIcon(settings.icon,24,settings.text_color)
        addView(iconView)
    }

    /**
     * These settings are read only when a particle method runs, so changing them has no effect
     * until the next particle call.
     */
    var border_width : Int = 0
    var border_color : AppColor = AppColor.transparent()
    var outer_size : Float = 40f
    var set_elevation : Float = 0f
    var inner_size : Float = 24f

    /**
     * The icon color comes from the fallback node's base color, and the circle from its inverted
     * text color.
     */
    fun setButtonParticle(data: DataStructureClassiButtonParticle, fallback: Node) {
        val textcolor = AppColor.baseColor(fallback)

        setSettings(SettingsIcon(
            icon = data.icon,
            background = AppColor.invertedTextColor(fallback),
            text_color = textcolor,
            border_width = border_width,
            border_color = border_color,
            elevation = set_elevation,
            outer_size = outer_size,
            inner_size = inner_size
        ))
    }

    var fallback : ViewGroup.LayoutParams? = null

    fun setIconParticle(data: DataStructureClassiIconParticle, fallback: Node) {
        // An explicit data color is used when present; each missing one falls back to the inverted
        // text color of the fallback node.
        val textcolor = if(data.color!=null) data.color else AppColor.invertedTextColor(fallback)
        val background = if(data.backgroundColor!=null) data.backgroundColor else AppColor.invertedTextColor(fallback)


        setSettings(SettingsIcon(
            icon = data.icon,
            text_color = textcolor!!,
            background = background!!,
            border_width = border_width,
            border_color = border_color,
            elevation = set_elevation,
            outer_size = outer_size,
            inner_size = inner_size
        ))
    }

    /**
     * Resolves colors the same way as the overload above, for the other particle data type.
     */
    fun setIconParticle(data: DataStructureEiIconParticle, fallback: Node) {
        val textcolor = if(data.color!=null) data.color else AppColor.invertedTextColor(fallback)
        val background = if(data.backgroundColor!=null) data.backgroundColor else AppColor.invertedTextColor(fallback)


        setSettings(SettingsIcon(
            icon = data.icon,
            text_color = textcolor!!,
            background = background!!,
            border_width = border_width,
            border_color = border_color,
            elevation = set_elevation,
            outer_size = outer_size,
            inner_size = inner_size
        ))

    }

}

package nl.brileto.designtest.extensions

import android.content.res.ColorStateList
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import nl.brileto.designtest.utilities.AppColor
import java.util.Arrays

object Ripple {

    fun getAdaptiveRippleDrawable(background: AppColor, ripple_color: AppColor): Drawable {
        return getAdaptiveRippleDrawable(ColorDrawable(background.toInt()), ripple_color)
    }

    /** Set a background adding ripple effect to the foreground.
     * Call this method to set the android background property */
    fun getAdaptiveRippleDrawable(background: Drawable, ripple_color: AppColor): Drawable {
        if (Build.VERSION.SDK_INT >= 21) {
            val ripple = RippleDrawable(getPressedColorSelector(ripple_color.toInt()), background,
                    background as? ShapeDrawable ?: getRippleMask(ripple_color.toInt()))
            // background as? __CLASS__ => return background if it is  __CLASS__ , otherwise return null
            ripple.setBounds(10, 10, 50, 50)
            return ripple
        } else {
            return getStateListDrawableFallback(background, ripple_color.toInt())
        }
    }

    /** constructs a ripple mask  */
    fun getRippleMask(color: Int): Drawable {
        val outerRadii = FloatArray(8)
        Arrays.fill(outerRadii, 1f)

        val r = RoundRectShape(outerRadii, null, null)
        val shapeDrawable = ShapeDrawable(r)
        shapeDrawable.paint.color = color
        return shapeDrawable
    }


    /** Constructs a statemachine to be used as a background to act in the same way as a [RippleDrawable].
     * The RippleDrawable has no pre 21 implementation,
     * so android has no "adaptive ripple" or "holo ripple"
     * (The touch reaction inside a AdapterView or on widgets which have a certain predefined android background. )

     * @param normalColor drawable to use as a normal state
     * *
     * @param pressedColor the pressed color
     */
    fun getStateListDrawableFallback(normalColor: Drawable, pressedColor: Int): StateListDrawable {
        val activeFallback = normalColor as? ShapeDrawable
        // background as? __CLASS__ => return background if it is  __CLASS__ , otherwise return null
        val states = StateListDrawable()
        states.addState(intArrayOf(android.R.attr.state_pressed), activeFallback ?: ColorDrawable(pressedColor))
        states.addState(intArrayOf(android.R.attr.state_focused), activeFallback ?: ColorDrawable(pressedColor))
        states.addState(intArrayOf(android.R.attr.state_activated), activeFallback ?: ColorDrawable(pressedColor))
        states.addState(intArrayOf(), normalColor)
        return states
    }

    /** Helper to construct a color selector which will be used as ripple color,
     * and as highlight color on pre Lollipop devices.  */
    private fun getPressedColorSelector(normalColor: Int): ColorStateList {
        return ColorStateList(
                arrayOf(

                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_focused),
                        intArrayOf(android.R.attr.state_activated),
                        intArrayOf()
                ),
                intArrayOf(
                        normalColor,
                        normalColor,
                        normalColor,
                        normalColor
                )
        )
    }


}

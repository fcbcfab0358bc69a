/*
 * Wraps one packed ARGB int, plus an optional horizontal gradient, and turns it into Android
 * drawables, hex strings and derived colors. Colors come from an int, a hex string or a JSON
 * object. Only the JSON path sets type and the gradient lists, which toDrawable reads later to
 * build a shader. Companion functions look up named theme colors on a Node through colorWithName
 * and also supply fixed palette colors. Derived-color methods build new instances whose type is
 * "normal", so gradient data is not carried over, while the channel setters change this instance
 * in place.
 */
package nl.brileto.designtest.utilities

import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RectShape

import androidx.core.graphics.ColorUtils

import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

import kotlin.math.max
import kotlin.math.min

class AppColor {
    /**
     * Paired index by index with gradient_percentages. Both lists are filled from the same JSON
     * "colors" array, so their lengths match, as LinearGradient needs.
     */
    var gradient_colors = listOf<Int>()
    var gradient_percentages = listOf<Float>()
    /**
     * "normal" stays the value for the int and string constructors. The JSON constructor replaces
     * it with its "type" field, or "unknown" when that field is absent.
     */
    var type = "normal"
    private var color : Int = 0

    companion object {

        val classi_blue = AppColor("#285A9B")
        val classi_red = AppColor("#FA4124")
        val classi_yellow = AppColor("#F9B233")
        val classi_green = AppColor("#91CD14")
        val classi_grey = AppColor("#CED0D2")
        /**
         * count must be positive, since zero makes the integer division throw. The hue is stepped
         * before each color is made, so the first result is already shifted. With count 4 the step
         * is 90, and a base hue of 30 gives 120, 210, 300, 30. With count 7 the step is 51, so the
         * wheel covers only 357 degrees.
         */
        fun colorWheel(base: AppColor, count : Int): List<AppColor> {

            // colorToHSL overwrites the first three entries. The same array is changed on each map
            // pass, so each hue builds on the one before.
            var hsl = floatArrayOf(1f,2f,3f,4f)
            ColorUtils.colorToHSL(base.toInt(), hsl)
            var step = 360.div(count)

            return (0 until count).map {
                hsl[0] = (hsl[0] + step) % 360
                ColorUtils.HSLToColor(hsl)
            }.map {
                AppColor(it)
            }
        }

        fun baseColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.BaseColor)
        fun backgroundColor(widget: Node): AppColor  = widget.colorWithName(Node.Colors.BackgroundColor)
        fun lowlightColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.LowlightColor)
        fun separatorColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.SeparatorColor)
        fun contrastColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.ContrastColor)
        fun textColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.TextColor)
        /**
         * Text color with its HSV value scaled by 0.75.
         */
        fun textAltColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.TextColor).makeDarker(.25f)
        fun placeholderColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.PlaceholderColor)
        fun brandBackground(widget: Node): AppColor = widget.colorWithName(Node.Colors.BrandBackgroundColor)
        fun invertedTextColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.InvertedTextColor)
        fun highlightColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.HighlightColor)
        fun selectedTabBackgroundColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.SelectedTabBackgroundColor)
        fun deselectedTabBackgroundColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.DeselectedTabForegroundColor)
        fun selectedIconColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.SelectedIconColor)
        fun deselectedIconColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.DeselectedIconColor)
        fun topBarTextColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.TopBarTextColor)
        fun topBarColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.TopBarColor)
        fun headerTextColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.HeaderTextColor)
        fun headerBackgroundColor(widget: Node): AppColor = widget.colorWithName(Node.Colors.HeaderBackgroundColor)

        fun imageMaskBackground(): AppColor = AppColor ("#f2f2f2")
        fun transparent(): AppColor = AppColor(0)
        fun editable(widget: Node): AppColor = textColor(widget).halfAlpha()
        /**
         * setAlpha(.8) gives an alpha of 204.
         */
        fun editable_active(widget: Node): AppColor = textColor(widget).setAlpha(.8)

        fun white(): AppColor = AppColor(Color.WHITE)
        fun black(): AppColor = AppColor(Color.BLACK)
        fun clickGrey(): AppColor = AppColor("#de000000")
        fun headerGrey(): AppColor = AppColor("#8a000000")
        fun grey(): AppColor = AppColor("#888888")
        fun lightgrey(): AppColor = AppColor("#AAAAAA")
        fun placeholderGrey(): AppColor = AppColor("#DDDDDD")
        fun platinum(): AppColor = AppColor("#E5E4E2")
        fun red(): AppColor = AppColor("#FF0000")
        fun linkColor(widget: Widget): AppColor = widget.colorWithName(Node.Colors.LinkColor)

        /**
         * The node is not read, and the result is never null.
         */
        fun transparentColor(node : Node): AppColor?
        {
            return AppColor.transparent()
        }

        fun subtitleColor(node: Node): AppColor {
            return node.colorWithName(Node.Colors.SubTitleColor)
        }


        fun defaultGradient(): AppColor
        {

            // Two stops, at 0.0 and 1.0, so the gradient spans the drawable's full width.
            return AppColor(JSONObject("{\"colors\":[{\"color\":\"#0ff7d6\",\"percentage\":0.0},{\"color\":\"#57bcff\",\"percentage\":1.0}],\"type\":\"horizontal-gradient\"}"))
        }
    }

    constructor(set_color: Int) {
        color = set_color
    }

    /**
     * The regex checks only the characters, not the length or the leading '#'. "red" fails it and
     * becomes GRAY. "FF0000" or "#12345" pass it, but parseColor throws on them, so they end up
     * BLACK.
     */
    constructor(color_string: String) {

        color = try {

            //Only hex digits with an optional leading # are accepted
            val regex = "^#?[a-fA-F0-9]+$".toRegex()
            if (regex.matches(color_string)) {
                    Color.parseColor(color_string)
                } else {
                AlmaLog.d("INCORRECT COLOR ${color_string}")
                    Color.GRAY
                }
            } catch (e: Exception) {
                AlmaLog.d("Color is wrong: ${color_string}")
                AlmaLog.e(e)
                Color.BLACK
            }
    }

    constructor(set_color: JSONObject) {
        // A "type" other than "horizontal-gradient" leaves the gradient lists empty and the color
        // GREEN.
        type = set_color.getStringWithDefault("type", "unknown")
        if (type == "horizontal-gradient")
        {
            // "colors" is read twice, once for the colors and once for the positions. A bad color
            // string makes parseColor throw out of this constructor, because nothing here catches
            // it.
            this.gradient_colors = set_color.getJSONObjectArray("colors").map { Color.parseColor(it.getString("color"))}
            this.gradient_percentages = set_color.getJSONObjectArray("colors").map { it.getString("percentage").toFloat() }
            // An empty colors array falls back to RED as the flat color.
            this.color = this.gradient_colors.firstOrNull() ?: Color.RED
        }
        else
        {
            this.color = Color.GREEN
        }
    }

    var alpha: Int
        get() = Color.alpha(color)
        set(value) {
            // The value is masked to 8 bits, so 0x180 stores an alpha of 0x80. The other three
            // channels are kept.
            color = ((value and 0xff) shl 24) or (color and 0x00ffffff)
        }
    var red: Int
        get() = Color.red(color)
        set(value) {
            // The mask literal is a Long in Kotlin, so toInt is needed to combine it with the Int
            // color.
            color = ((value and 0xff) shl 16) or (color and 0xff00ffff.toInt())
        }
    var green: Int
        get() = Color.green(color)
        set(value) {
            color = ((value and 0xff) shl 8) or (color and 0xffff00ff.toInt())
        }
    var blue: Int
        get() = Color.blue(color)
        set(value) {
            color = (value and 0xff) or (color and 0xffffff00.toInt())
        }

    // Picks white or black depending on the perceived brightness of this color
    fun inverseColor(): AppColor {
        // Only the exact value 0 takes this branch. Other colors with zero alpha are judged by
        // brightness.
        if(color == Color.TRANSPARENT) {
            return AppColor(Color.BLACK)
        }
        // Brightness is weighted per mille. A mid grey of 128,128,128 gives 128, which is not
        // below 128, so it gets black text.
        return AppColor(if ((red * 299 + green * 587 + blue * 114) / 1000 < 128) {
            Color.WHITE
        }else{
            Color.BLACK
        })
    }
    /**
     * An alpha above 128 is halved, for example 255 becomes 127. Any alpha of 128 or less becomes
     * 100, which can make a faint color more opaque.
     */
    fun halfAlpha(): AppColor = AppColor(Color.argb(if(this.alpha > 128) this.alpha / 2 else 100, this.red, this.green, this.blue))

    /**
     * Same rule as halfAlpha, with 255 becoming 63 and low alphas becoming 50.
     */
    fun quarterAlpha(): AppColor = AppColor(Color.argb(if(this.alpha > 128) this.alpha / 4 else 50, this.red, this.green, this.blue))

    /**
     * Each channel is scaled by x percent, so x below 100 darkens; with x = 50 a channel of 200
     * becomes 100. Alpha is kept.
     */
    fun lighten(x: Int): AppColor = AppColor(Color.argb(this.alpha, this.red * x / 100, this.green * x / 100, this.blue * x / 100 ))

    fun toDrawable(): Drawable {

        AlmaLog.d("Gradient ${this.type}")
        return if(this.type == "normal") {

            ColorDrawable(this.color)
        }else if (this.type == "horizontal-gradient")
        {
            // The shader is built in resize, so the gradient runs from x 0 to the drawable's
            // actual width at draw size.
            val shaderFactory: ShapeDrawable.ShaderFactory = object : ShapeDrawable.ShaderFactory() {
                override fun resize(width: Int, height: Int): Shader {
                    return LinearGradient(
                        0f, 0f, width.toFloat(), 0f,
                        this@AppColor.gradient_colors.toIntArray(),
                        this@AppColor.gradient_percentages.toFloatArray(),
                        Shader.TileMode.CLAMP
                    )
                }
            }

            val paint = PaintDrawable()
            paint.shape = RectShape()
            paint.shaderFactory = shaderFactory
            LayerDrawable(arrayOf<Drawable>(paint))
        }
        else
        {
            // Any type other than the two handled ones is logged and drawn as solid red.
            AlmaLog.e(Exception("Unknown Color type ${this.type}"))
            ColorDrawable(Color.RED)
        }
    }

    fun toInt(): Int
    {
        return this.color
    }

    override fun toString(): String
    {
        // Masking to an unsigned 32-bit value keeps the sign out. Because %06X is only a minimum
        // width, white prints as #FFFFFFFF and transparent prints as #000000.
        return String.format("#%06X", 0xFFFFFFFF and color.toLong())
    }

    fun makeLighter(perc: Float): AppColor {
        val hsv = FloatArray(3)
        Color.colorToHSV(this.toInt(), hsv)
        // perc 0.25 multiplies the HSV value by 1.25. Hue, saturation and alpha are kept.
        hsv[2] *= (1f + perc)
        return AppColor(Color.HSVToColor(this.alpha, hsv))
    }


    fun makeDarker(perc: Float): AppColor {
        val hsv = FloatArray(3)
        Color.colorToHSV(this.toInt(), hsv)
        hsv[2] *= (1f - perc)
        return AppColor(Color.HSVToColor(this.alpha, hsv))
    }

    fun hsvMultiplier(hue: Float = 1f, satuation: Float = 1f, value: Float = 1f) : AppColor
    {

        val hsv = FloatArray(3)
        Color.colorToHSV(this.toInt(), hsv)
        hsv[0] *= (hue)
        hsv[1] *= (satuation)
        hsv[2] *= (value)
        // Each component is clamped after scaling, hue to 0..360 and saturation and value to 0..1,
        // so large multipliers saturate instead of wrapping.
        hsv[0] = max(min(hsv[0], 360f), 0f)
        hsv[1] = max(min(hsv[1], 1f), 0f)
        hsv[2] = max(min(hsv[2], 1f), 0f)
        return AppColor(Color.HSVToColor(this.alpha, hsv))
    }


    fun isLightColor(): Boolean
    {
        // Uses the same weights as inverseColor, with integer division before scaling. A
        // brightness of 128 gives 0.502, which counts as light, and 127 gives 0.498, which does
        // not.
        return ((red * 299 + green * 587 + blue * 114) / 1000).toDouble() / 255.0 > 0.5
    }

    fun contrastRatio(otherColor: AppColor): Float
    {
        // The lighter luminance plus 0.05 is divided by the darker plus 0.05, so the result lies
        // between 1 and 21. White against black gives 1.05 / 0.05 = 21.
        return (otherColor.luminance().coerceAtLeast(this.luminance())+0.05f) / (otherColor.luminance().coerceAtMost(this.luminance())+0.05f)
    }

    fun isContrasting(otherColor: AppColor) : Boolean
    {
        // Any ratio above 1.5 counts as contrasting.
        return this.contrastRatio(otherColor) > 1.5
    }

    // Relative luminance, weighted per channel
    fun luminance(): Float
    {
        val (r, g, b) = listOf(
            this.red,
            this.green,
            this.blue
        ).map { it / 255f }.map {
            // Gamma-encoded channels are linearized. A channel of 10 gives 0.0392, which is below
            // the threshold and is divided by 12.92. A channel of 255 gives 1.0 on the power
            // curve.
            if (it.toDouble() < 0.03928) {
                it / 12.92f;
            } else {
                Math.pow(((it + 0.055) / 1.055), 2.4).toFloat()
            }
        };
        return 0.2126f * r + 0.7152f * g + 0.0722f * b;
    }

    fun setAlpha(d: Double): AppColor {

        // d is a fraction of full opacity, truncated after scaling, so 0.8 becomes 204.
        return AppColor(Color.argb((d*255).toInt(), this.red, this.green, this.blue))
    }
}

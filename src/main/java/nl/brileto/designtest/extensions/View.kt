/*
 * Extension functions for Android views that look up child views, toggle visibility, generate view
 * IDs, build background drawables (solid, rounded, gradient, circle, pill and ripple) from
 * AppColor values, resize layout params, and fill text and image slots. AppColor is turned into a
 * packed color with toInt(), and its type string chooses between a solid and a horizontal gradient
 * fill. The ripple variants hand their shape or color to Ripple helpers. The only shared state is
 * the atomic ID counter, which is used only below API 17.
 */
package nl.brileto.designtest.extensions

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.PaintDrawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RectShape
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import java.util.concurrent.atomic.AtomicInteger

import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.eventinsight.app708.R

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

/**
 * The caller chooses T at the call site; the result is whatever findViewById returns for that id,
 * with no type check here.
 */
fun <T : View> View.findByIdAndType(id: Int): T {
    return findViewById(id)
}

/**
 * Maps false to GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
 */
fun View.setIsVisibleBool(is_visible: Boolean) {
    visibility = if (is_visible) View.VISIBLE else View.GONE
}

/**
 * Starts at 1 and is shared by every call to createNewRandomId on devices below API 17.
 */
private val sNextGeneratedId = AtomicInteger(1)

/**
 * Returns the counter's current value and advances it with a compare-and-set loop, so concurrent
 * callers never get the same ID. If another thread changed the counter between the read and the
 * set, the loop retries. Example: if the counter holds 0x00FFFFFF, that value is returned and the
 * counter wraps to 1. From API 17 the platform generator is used instead.
 */
fun View.createNewRandomId(): Int {
		if (Build.VERSION.SDK_INT < 17) {
				while (true) {
				
						val viewId = sNextGeneratedId.get()
						// aapt-generated IDs have the high byte nonzero; clamp to the range under that.
						var newValue = viewId + 1
						if (newValue > 0x00FFFFFF) newValue = 1 // Roll over to 1, not 0.
						if (sNextGeneratedId.compareAndSet(viewId, newValue)) {
								return viewId
						}
				}
		} else {
				return View.generateViewId()
		}
}

/**
 * Builds a fresh GradientDrawable, so any earlier background is replaced. The stroke width is in
 * pixels and is drawn only when a border color is given. With the default radius of 0 the corners
 * stay square.
 */
fun View.setRoundedBackground(background: AppColor, border: AppColor? = null, border_size: Int = 1, border_radius: Float = 0.0f) {
    
    val shape = GradientDrawable()
    shape.setColor(background.toInt())
    if (border_radius > 0f) {
        shape.cornerRadius = border_radius
    }
    border?.let {
        shape.setStroke(border_size, border.toInt())
    }
    this.background = shape

}



/**
 * The gradient type has no text shader here, so both known types set a single solid color; unknown
 * types are logged and leave the color unchanged.
 */
fun TextView.setAppTextColor(color: AppColor) {
    if (color.type == "normal") {
        this.textColor = color.toInt()
    } else if (color.type == "horizontal-gradient") {
        this.textColor = color.toInt()
    } else {
        AlmaLog.e(Exception("Unknown Color type " + color.type))
    }
}

/**
 * Solid colors go straight to setBackgroundColor. A gradient is built in a shader factory, so it
 * is rebuilt on each resize and always spans from x=0 to the view's current width. The percentages
 * act as gradient stop positions, so the list needs as many entries as there are colors.
 */
fun View.setAppColor(color: AppColor) {
    if (color.type == "normal") {
        this.setBackgroundColor(color.toInt())
    } else if (color.type == "horizontal-gradient") {
        val drawable = PaintDrawable()
        drawable.shape = RectShape()
        drawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
            override fun resize(width: Int, height: Int): Shader {
                return LinearGradient(0f, 0f, getWidth().toFloat(), 0f, color.gradient_colors.toIntArray(), color.gradient_percentages.toFloatArray(), Shader.TileMode.MIRROR)
            }
        }
        setBackground(LayerDrawable(arrayOf(drawable)))
    } else {
        AlmaLog.e(Exception("Unknown Color type " + color.type))
    }
}

/**
 * Works like the gradient branch of setAppColor but takes raw colors and positions. A positive
 * radius sets all eight radii (an x and a y value for each of the four corners) to the same value;
 * for example, 12f yields eight entries of 12f.
 */
fun View.setGradientBackground(colors: List<Int>, percentages: List<Float>, corner_radius: Float = 0f) {
    val drawable = PaintDrawable()
    drawable.shape = RectShape()
    drawable.shaderFactory = object : ShapeDrawable.ShaderFactory() {
        override fun resize(width: Int, height: Int): Shader {
            return LinearGradient(0f, 0f, getWidth().toFloat(), 0f, colors.toIntArray(), percentages.toFloatArray(), Shader.TileMode.MIRROR)
        }
    }
    if (corner_radius > 0f) {
        drawable.setCornerRadii(FloatArray(8, { corner_radius }))
    }
    setBackground(LayerDrawable(arrayOf(drawable)))
}


/**
 * Blank text, including whitespace-only text, hides the label with GONE; any other text is shown
 * in the given packed ARGB color.
 */
fun View.configureLabel(id: Int, text: String, color: Int) {
    val view = this.findByIdAndType<TextView>(id)
    if (!text.isBlank()) {
        view.text = text
        view.setTextColor(color)
        view?.visibility = View.VISIBLE
    } else {
        view.visibility = View.GONE
    }
}

/**
 * Existing LinearLayout params are edited in place, so margins and other fields not passed keep
 * their values. Any other params type is replaced by new params with MATCH_PARENT width,
 * WRAP_CONTENT height and weight 0. For example, calling this with height=40 on a view in a
 * FrameLayout gives (MATCH_PARENT, 40, 0f) with zero margins.
 */
fun View.updateLinearLayoutParams(width: Int? = null, height: Int? = null, weight: Float? = null, leftMargin: Int? = null, rightMargin: Int? = null, topMargin: Int? = null, bottomMargin: Int? = null, gravity: Int? = null) {
    var params: LinearLayout.LayoutParams

    if (layoutParams is LinearLayout.LayoutParams) {
        params = layoutParams as LinearLayout.LayoutParams
        width?.let { params.width = it }
        height?.let { params.height = it }
        weight?.let { params.weight = it }
    } else {
        params = LinearLayout.LayoutParams(
            width ?: LinearLayout.LayoutParams.MATCH_PARENT,
            height ?: LinearLayout.LayoutParams.WRAP_CONTENT,
            weight ?: 0.0f
        )
    }

    // Apply margins if they were passed in
    leftMargin?.let { _ -> params.leftMargin = leftMargin }
    rightMargin?.let { _ -> params.rightMargin = rightMargin }
    topMargin?.let { _ -> params.topMargin = topMargin }
    bottomMargin?.let { _ -> params.bottomMargin = bottomMargin }

    gravity?.let { _ -> params.gravity = gravity}

    // Assigning layoutParams back, even when it is the same object, makes the view apply the
    // changes and request a new layout.
    layoutParams = params
}

fun View.setColoredCircle(color: AppColor) {
    val oval = ShapeDrawable(OvalShape())
    oval.paint.color = color.toInt()
    setBackground(oval)
}

/**
 * Precondition: the current background must already be a GradientDrawable, for example one set by
 * setRoundedBackground; otherwise the cast throws ClassCastException.
 */
fun View.setGradientBackgroundColor(color: AppColor) {
    (background as GradientDrawable).setColor(color.toInt())
}

fun View.setGradientBorder(size: Int, color: AppColor) {
    (background as GradientDrawable).setStroke(size, color.toInt())
}

fun View.setColoredPill(color: AppColor, corner_radius: Float = 10f) {
    // All eight radii get the same value; a null inset and null inner radii give a solid rounded
    // rectangle.
    val oval = ShapeDrawable(RoundRectShape(FloatArray(8, { corner_radius }), null, null))
    oval.paint.color = color.toInt()
    setBackground(oval)
}

// sets a transparent background with a white ripple
fun View.setRippleTransparentWhite() {
    setRipple(AppColor.transparent(), AppColor.white())
}

fun View.setRipple(widget: Widget) {


    // Requires the widget to also be a Node, or the cast throws. The ripple color is the same
    // background color passed through makeDarker(-0.2f).
    setRipple(AppColor.backgroundColor(widget as Node), AppColor.backgroundColor(widget).makeDarker(-0.2f))
}



fun View.setRipple(background: AppColor, ripple_color: AppColor) {
    val returnDrawable = Ripple.getAdaptiveRippleDrawable(background, ripple_color)

    setBackground(returnDrawable)
}

fun View.setCircleRipple(ripple_color: AppColor) {
    // A radius of 100f on every corner makes the ripple mask round for views up to about 200 px
    // across.
    val background = RoundRectShape(FloatArray(8, { 100f }), null, null)
    val oval = ShapeDrawable(background)
    val rippleColor = ColorStateList.valueOf(ripple_color.toInt())

    // On Lollipop and up, the ripple has transparent content and uses the rounded shape only as
    // its mask.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        val rippleDrawable = RippleDrawable(rippleColor, ColorDrawable(Color.TRANSPARENT), oval)
        setBackground(rippleDrawable)
    } else {
        Ripple.getStateListDrawableFallback(ColorDrawable(Color.TRANSPARENT), ripple_color.toInt())
    }
}

fun View.setRippleWithDrawable(drawable: Drawable, ripple_color: AppColor) {
    val returnDrawable = Ripple.getAdaptiveRippleDrawable(drawable, ripple_color)
    setBackground(returnDrawable)
}

/**
 * Fills an oval with the color and lets setRippleWithDrawable wrap it, so the ripple draws over
 * the circle.
 */
fun View.setColoredCircleButton(color: AppColor, ripple_color: AppColor) {
    val oval = ShapeDrawable(OvalShape())
    oval.paint.color = color.toInt()
    setRippleWithDrawable(oval, ripple_color)
}

fun View.setColoredPillButton(color: AppColor, ripple_color: AppColor, corner_radius: Float = 10f) {
    val oval = ShapeDrawable(RoundRectShape(FloatArray(8, { corner_radius }), null, null))

    oval.paint.color = color.toInt()

    setRippleWithDrawable(oval, ripple_color)
}

/**
 * Expects the view tree to contain imageView, iconView and maskView. A non-blank image takes
 * priority over the icon; when both are blank, both slots are hidden. INVISIBLE is used rather
 * than GONE, so the slots keep their size.
 */
fun View.setIconAndImage(icon: String, image: String,  mask: Boolean, defaultColor: AppColor) {
    val holder = this.findByIdAndType<ImageHolder>(R.id.imageView)
    val iconOverlay = this.findByIdAndType<ImageView>(R.id.iconView)
    val maskView = this.findByIdAndType<MaskableFrameLayout>(R.id.maskView)

    if (!image.isBlank()) {
        holder.backgroundColor = AppColor.lightgrey().toInt()
        holder.setImage(image)
        holder.visibility = View.VISIBLE
        iconOverlay.visibility = View.INVISIBLE

        // With mask set, the image is clipped by the egg drawable; otherwise a solid black
        // drawable is used as the mask.
        if (mask) {
            maskView.setMask(nl.brileto.designtest.R.drawable.egg)
        } else {
            maskView.setMask(ColorDrawable(Color.BLACK))

        }
    } else if (!icon.isBlank()) {

        // The icon is requested at size 30 and tinted with defaultColor.
        val theStatusDrawable = IconFactory.getDrawable(this.context, icon, 30, defaultColor)

        iconOverlay.setImageDrawable(theStatusDrawable)

        holder.visibility = View.INVISIBLE
        iconOverlay.visibility = View.VISIBLE

    } else {
        iconOverlay.visibility = View.INVISIBLE
        holder.visibility = View.INVISIBLE
    }
}

/**
 * Only width and height are changed, and only those that are non-null. If the view has no params
 * yet, the fallback is used and filled in; without a fallback the call does nothing. Params of
 * types not listed are logged and left unchanged.
 */
fun View.layoutParamsSetSize(width: Int? = null, height: Int? = null, fallback: ViewGroup.LayoutParams? = null) {
    val params = layoutParams

    if (params == null) {

        // if the layout is null, we can't edit the layout params. But use the fallback
        if (fallback != null) {

            width?.let {
                fallback.width = it
            }

            height?.let {
                fallback.height = it
            }

            layoutParams = fallback
        }


    } else if (params is LinearLayout.LayoutParams) {
        width?.let {
            params.width = it
        }

        height?.let {
            params.height = it
        }

        layoutParams = params
    } else if (params is RelativeLayout.LayoutParams) {
        width?.let {
            params.width = it
        }

        height?.let {
            params.height = it
        }

        layoutParams = params
    } else if (params is FrameLayout.LayoutParams) {
        width?.let {
            params.width = it
        }

        height?.let {
            params.height = it
        }

        layoutParams = params
    } else if (params is RecyclerView.LayoutParams) {
        width?.let {
            params.width = it
        }

        height?.let {
            params.height = it
        }

        layoutParams = params
    } else if (params is ConstraintLayout.LayoutParams) {
        width?.let {
            params.width = it
        }

        height?.let {
            params.height = it
        }

        layoutParams = params
    } else {
        AlmaLog.e(Exception("this " + javaClass + " -> Unknown layout params type  " + params.javaClass))
    }
}

/**
 * Null, empty and whitespace-only text (for example "  ") all hide the view with GONE.
 */
fun TextView.setLabelOrHide(text: String?) {
    if (text.isNullOrBlank()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.setText(text)
    }
}

/**
 * The color is applied only when the text is shown, so a hidden label keeps its old color.
 */
fun TextView.setLabelOrHide(text: String?, textColor: AppColor) {
    if (text.isNullOrBlank()) {
        this.visibility = View.GONE
    } else {
        this.visibility = View.VISIBLE
        this.setText(text)
        this.textColor = textColor.toInt()
    }
}

/**
 * Sets the elevation, only where elevation is supported: Lollipop and up.
 *
 * @param height the elevation
 */
fun Button.setAppCompatElevation(height: Float) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        elevation = height
}

/**
 * Snackbar.make only creates the Snackbar; the caller must call show() on the result.
 */
fun CoordinatorLayout.snackbar(text: String, duration: Int = Snackbar.LENGTH_LONG): Snackbar = Snackbar.make(this, text, duration)

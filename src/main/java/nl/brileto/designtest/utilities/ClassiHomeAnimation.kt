/*
 * Draws a home screen onto a TextureView: a background scaled to cover the view and anchored to
 * its bottom, a logo fitted above an arc, and seven icons spread over the upper half of a circle
 * whose center is taken from the background. render computes this layout, paints the bitmaps onto
 * the canvas, and adds small dot Views to a RelativeLayout along each ray from the inner circle
 * toward an icon, storing each View on its Point. updateIcons then picks icons at random and
 * pulses their dots one by one, from the outermost inward. It relies on render having filled icons
 * first, and locks keeps one icon from being animated twice at once.
 */
package nl.brileto.designtest.utilities

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import java.util.Random

import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel

class ClassiHomeAnimation(val activity: Activity) {
    val logoDrawable =
        ResourcesCompat.getDrawable(activity.resources, R.drawable.logo, null) as BitmapDrawable
    val backgroundDrawable =
        ResourcesCompat.getDrawable(activity.resources, R.drawable.background, null) as BitmapDrawable
    val backgroundImageWidth = backgroundDrawable.intrinsicWidth.toFloat()
    val backgroundImageHeight = backgroundDrawable.intrinsicHeight.toFloat()

    val logoImageWidth = logoDrawable.intrinsicWidth.toFloat()
    val logoImageHeight = logoDrawable.intrinsicHeight.toFloat()
    val items = listOf(
        R.drawable.classi_1,
        R.drawable.classi_2,
        R.drawable.classi_3,
        R.drawable.classi_4,
        R.drawable.classi_5,
        R.drawable.classi_6,
        R.drawable.classi_7,
    ).map { ResourcesCompat.getDrawable(activity.resources, it, null) as BitmapDrawable }
    /**
     * Filled by render and empty until then, so updateIcons finds no icon to animate before the
     * first render.
     */
    var icons: List<Icons> = emptyList()
    /**
     * Indices not yet picked in the current random round. It is refilled once it empties, so each
     * index is drawn once per round, in random order.
     */
    var next = listOf<Int>()
    /**
     * Indices whose dot animation is still running. Each is removed by a delayed Handler callback.
     */
    var locks = mutableListOf<Int>()

    fun render(view: TextureView, dots_holder: RelativeLayout, logoView: ImageView?) {
        // Draw background
        val canvas = view.lockCanvas(null)
        // Icons are drawn as squares of this side, one seventh of the view width. dotsRadius keeps
        // half an icon plus 10 px inside half the width; for example, width 700 gives viewHeight
        // 100 and dotsRadius 290.
        val viewHeight = view.width * 1f / 7
        val iconSize = view.width * 1f / 12
        val dotsRadius = view.width / 2.0 - (viewHeight / 2 + 10)

        val viewPortWidth = view.width.toFloat()
        val viewPortHeight = view.height.toFloat()
        val innerCircleSize = viewPortWidth * 0.25079367f

        val backgroundImageRatio = backgroundImageWidth / backgroundImageHeight
        val backgroundTopY = 0.5970018f
        // Cover scaling: if the image is narrower than the view relative to its height, it is
        // scaled to the view width and overflows vertically. Otherwise it is scaled to the height,
        // overflows horizontally and is centered by backgroundX.
        val isBackgroundTall = backgroundImageRatio < viewPortWidth / viewPortHeight
        val backgroundSize = if (isBackgroundTall) {
            Point(viewPortWidth, viewPortWidth / backgroundImageRatio)
        } else {
            Point(viewPortHeight * backgroundImageRatio, viewPortHeight)
        }
        // The image is bottom-aligned, so any excess is cut off at the top. The circle center sits
        // 59.7% of the way down the scaled image.
        val backgroundY = viewPortHeight - backgroundSize.y
        val backgroundBottomY = backgroundY + backgroundSize.y * backgroundTopY

        val center = Point(viewPortWidth / 2, backgroundBottomY)

        val backgroundX = (viewPortWidth - backgroundSize.x) / 2
        backgroundDrawable.setBounds(backgroundX.toInt(), backgroundY.toInt(), (backgroundX + backgroundSize.x).toInt(), viewPortHeight.toInt())
        if (canvas != null) {
            backgroundDrawable.draw(canvas)
        }

        // Draw logo
        val logoImageRatio = logoImageWidth / logoImageHeight
        // The logo area ends above the top icon: the center, minus the arc radius, minus half an
        // icon.
        val logoBottom = (center.y - (dotsRadius + viewHeight / 2)).toFloat()
        val logoMaxHeight = logoBottom
        val logoMinHeight = 0
        // Fits the logo into a box as wide as the view and logoMaxHeight tall. It fits by width
        // when the logo is relatively wider than the box and by height otherwise; logoY then
        // centers it vertically in that box.
        val isLogoTall = logoImageRatio > viewPortWidth / (logoMaxHeight - logoMinHeight)
        val logoSize = if (isLogoTall) {
            Point(viewPortWidth, viewPortWidth / logoImageRatio)
        } else {
            Point((logoMaxHeight - logoMinHeight) * logoImageRatio, logoMaxHeight - logoMinHeight * 1f)
        }
        val logoX = ((viewPortWidth - logoSize.x.toInt()) / 2).toInt()
        val logoY = ((logoMaxHeight - logoSize.y.toInt()) / 2).toInt()
        val padding = 10
        // Pulling the bottom edge up by padding squeezes the bitmap vertically rather than
        // cropping it.
        logoDrawable.setBounds(logoX, logoY, logoX + logoSize.x.toInt(), logoY + logoSize.y.toInt() - padding)
        if (canvas != null) {
            logoDrawable.draw(canvas)
        }
        // Leaves room for the inner circle plus five paddings. The logo drawn on the canvas above
        // is drawn either way.
        logoView?.maxHeight = (center.y - innerCircleSize / 2).toInt() - padding * 5
        icons = items.mapIndexed { index, bitmapDrawable ->
            val angle = (Math.PI) * (1 + ((1f * index) / (items.size - 1)))
            val coordinate = calculatePoint(center, dotsRadius.toDouble(), angle)

            // Calculate dots along the ray from the inner circle towards the icon
            val radius = (viewHeight / 2.0)
            // This is how far a square's corner reaches beyond its inscribed circle, about 0.414
            // times the half side. Scaling by 0.5 - cos(4a)/2 makes it 0 on horizontal and
            // vertical rays and largest on diagonals, e.g. 0.75 at a = 7π/6.
            val oldHorizontalRadius = pythagoras(radius, radius) - radius
            val horizontalRadius = oldHorizontalRadius * (0.5 - cos(4.0 * angle) / 2)
            val top = horizontalRadius + iconSize
            val dots = List(6) {
                val hMargin = (innerCircleSize / 2).toDouble()
                val dotCount = 6.toFloat().toDouble()
                // Places six dots, starting at the inner circle's edge (it = 0) and moving out in
                // steps of one sixth of the gap up to dotsRadius - top. The last dot, it = 5,
                // stops one step short.
                val horizontalMargin = hMargin + (dotsRadius - (hMargin + top)) / dotCount * it
                calculatePoint(center, horizontalMargin, angle)
            }.map {
                Paint().apply {
                    color = Color.WHITE
                }
                it
            }.toList()

            Icons(bitmapDrawable, coordinate, dots)
        }
        // drawIcon reuses each shared drawable, setting its bounds just before the draw.
        icons.forEach { icons ->
            if (canvas != null) {
                drawIcon(icons.point, viewHeight, icons.item).draw(canvas)
            }
        }
        // Old dots are removed so repeated renders don't stack Views. New dots are created only
        // when a canvas was obtained.
        dots_holder.removeAllViews()
        icons.forEach { icons ->
            if (canvas != null) {
                icons.dots.forEach { dot ->
                    val dot2 = View(activity)
                    dot2.background = ContextCompat.getDrawable(activity, R.drawable.cirle)
                    val dotRadius = activity.convertDpToPixel(5f)
                    val params = RelativeLayout.LayoutParams(dotRadius, dotRadius)
                    // Subtracting half the 5 dp size puts the dot's center, not its corner, on the
                    // point.
                    params.topMargin = dot.y.toInt() - dotRadius / 2
                    params.leftMargin = dot.x.toInt() - dotRadius / 2
                    dot2.layoutParams = params

                    // Storing the View on the Point is what lets updateIcons find and animate it
                    // later.
                    dot.view = dot2
                    dots_holder.addView(dot2)
                }
            }
        }
        // lockCanvas returns null when the surface isn't available, so posting happens only after
        // a successful lock.
        if (canvas != null) {
            view.unlockCanvasAndPost(canvas)
        }
    }

    /**
     * Gives the hypotenuse. With equal legs r the result is r·√2, half the diagonal of a square of
     * side 2r.
     */
    fun pythagoras(a: Double, b: Double) = sqrt(a.pow(2) + b.pow(2))

    /**
     * Sets d's bounds to a square of side size centered on pos and returns that same instance.
     */
    fun drawIcon(pos: Point, size: Float, d: BitmapDrawable): Drawable {
        val w = (size / 2).toInt()
        d.setBounds((pos.x - w).toInt(), (pos.y - w).toInt(), (pos.x + w).toInt(), (pos.y + w).toInt())
        return d
    }

    /**
     * view is mutable so render can attach the dot View after the layout is computed.
     */
    data class Point(val x: Float, val y: Float, var view: View? = null)
    data class Icons(val item: BitmapDrawable, val point: Point, val dots: List<Point>)

    /**
     * Converts polar to screen coordinates around center. Because y points down, turn in (π, 2π)
     * yields points above center.
     */
    fun calculatePoint(center: Point, distance: Double, turn: Double): Point {
        val x = cos(turn) * distance
        val y = sin(turn) * distance
        return Point(
            (center.x + x).toFloat(),
            (center.y + y).toFloat()
        )
    }

    fun updateIcons() {
        if (next.isEmpty()) {
            next = IntRange(0, icons.size).toList()
        }
        // The picked index leaves next before the lock check, so a locked icon loses its turn this
        // round.
        val index = next[Random().nextInt(next.size)]
        next = next.filterNot { it == index }
        if (locks.contains(index)) {
            return
        }
        locks.add(index)
        icons.getOrNull(index)?.apply {
            // Reversed so dotIndex 0 is the outermost dot. It starts at 50 ms and the innermost at
            // 550 ms, so the pulse runs toward the center.
            dots.reversed().forEachIndexed { dotIndex, dot ->
                val view = dot.view
                view?.apply {
                    val set = AnimatorSet()
                    set.play(anim(this, "scaleX", 2f, 200, dotIndex * 100L + 50L))
                        .with(anim(this, "scaleY", 2f, 200, dotIndex * 100L + 50L))
                }
            }

            // Handler() binds to the calling thread's Looper, so this must run on a Looper thread
            // such as the main thread. The lock is released after dots.size × 100 ms, which is 600
            // ms for six dots.
            Handler().postDelayed({
                locks.remove(index)
            }, dots.size * 100L)
        }
    }

    /**
     * With one target value, the animator runs from the property's current value to size and then,
     * with REVERSE and one repeat, back again, taking 2 × speed in total. It is started here, so
     * the returned animator is already running.
     */
    fun anim(view: View, direction: String, size: Float, speed: Long, delay: Long): ObjectAnimator {
        val r = ObjectAnimator.ofFloat(view, direction, size)
        r.repeatMode = ObjectAnimator.REVERSE
        r.repeatCount = 1
        r.startDelay = delay
        r.setDuration(speed).start()
        return r
    }

}

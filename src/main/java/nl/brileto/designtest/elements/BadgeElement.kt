/*
 * Shows a circular badge: an oval ShapeDrawable tinted with the given color as background, holding
 * either a centred text label or an ImageHolder image. Each setter clears the old child views
 * before adding the new one, then fades the badge in. Blank input only fades it out, leaving the
 * previous content and background in place.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import nl.brileto.designtest.extensions.setColor
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.textColor

class BadgeElement constructor(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    fun setBadgeString(content: String, cirlceColor: AppColor, textColor: AppColor) {
        if (content.isNotBlank()) {
            val shape = OvalShape()
            val drawable = ShapeDrawable(shape)
            drawable.setColor(cirlceColor)
            backgroundDrawable = drawable
            removeAllViews()

            val text = TextView(getContext())
            text.text = content
            // Plain setTextSize takes scaled pixels, so this is 10sp.
            text.textSize = 10f
            text.textColor = textColor.toInt()
            text.gravity = Gravity.CENTER
            addView(text)
            // Only alpha is animated, so a hidden badge still takes its layout space and stays in
            // the view tree.
            this.animate()
                .alpha(1f)
        } else {
            this.animate()
                .alpha(0f)
        }
    }

    fun setBadgeIcon(src: String, cirlceColor: AppColor, textColor: AppColor) {
        if (src.isNotBlank()) {
            val shape = OvalShape()
            val drawable = ShapeDrawable(shape)
            drawable.setColor(cirlceColor)
            backgroundDrawable = drawable
            removeAllViews()

            val image: ImageHolder = ImageHolder(context, null)
            // The color named textColor is passed to ImageHolder together with the image source.
            image.setImage(src, textColor.toInt())
            addView(image)
            this.animate()
                .alpha(1f)
        } else {
            this.animate()
                .alpha(0f)
        }
    }

}

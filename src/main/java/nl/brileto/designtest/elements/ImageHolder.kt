/*
 * A view that shows either a locally drawn icon bitmap or an image loaded from a URL with Glide.
 * setImage picks the route: a blank source shows errorFallback or transparency, a source matching
 * the icon pattern is drawn by IconFactory, and anything else goes to Glide. A local bitmap is not
 * set directly; it is stored and applied in onLayout while showLocal is true, so every path that
 * shows something else must clear that flag. placeholder, errorFallback and roundedCorners are
 * read only when a URL load starts, so set them before calling setImage.
 */
package nl.brileto.designtest.elements

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.squareup.picasso.Picasso
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiIconParticle
import nl.brileto.designtest.extensions.isDestroyedBackwardCompat
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.GlideRoundedCornersTransformation
import uk.co.senab.photoview.PhotoViewAttacher

open class ImageHolder : AppCompatImageView {

    /**
     * True only while a locally drawn icon should be shown; onLayout reapplies localBitmap on
     * every layout pass while it is set.
     */
    private var showLocal: Boolean = false
    private var localBitmap: Bitmap? = null
    private var mAttacher: PhotoViewAttacher? = null

    var placeholder: Int? = null
    var errorFallback: Int? = null

    var isSquare = false
    var roundedCorners = 0

    var failureCallback: (Picasso, Uri, Exception) -> Unit = { _, _, _ -> }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr)

    fun setImage(src : String, color : Int =  Color.BLACK, size : Int = 50) {
        if (src.isBlank()){
            // Whitespace-only sources also land here. Clearing the flag stops onLayout from
            // putting back an older icon.
            showLocal = false
            // Set error fallback
            if(errorFallback == null)setImageResource(android.R.color.transparent)
            else setImageResource(errorFallback!!)
            return
        }
        // The whole string must match, so "fa-home" or "md_x" goes to setIcon, while "fa" alone or
        // a URL goes to setImageUrl.
        val colon = Regex("(fa|cu|md|cl)[-_].+").matches(src)
        if(colon){
            setIcon(src, size, color)
        }else{
            setImageUrl(src)
        }
    }

    fun setIconOrHide(name : String, size: Int, color: AppColor){
        if (name.isEmpty()){
            visibility = View.GONE
            return
        }
        visibility = View.VISIBLE
        setIcon(name, size, color);
    }

    fun setIcon(icon: DataStructureEiIconParticle?, fallback_visibility : Int = View.GONE, fallback_color: AppColor = AppColor.black(), size : Int = 24){
        if(icon != null){
            setIcon(
                icon.icon,
                size,
                icon.color ?: fallback_color
            )
            visibility = View.VISIBLE;
        }else{
            visibility = fallback_visibility;
        }
    }

    fun setIcon(name:String, size : Int, color : AppColor){
        setIcon(name, size, color.toInt())
    }

    fun setIcon(name:String, size : Int, color : Int){
        val bitmap = IconFactory.getBitmap(context, name, size, AppColor(color))
        // A null bitmap changes nothing, so the previous image and showLocal stay as they were.
        if(bitmap != null) setLocalImageBitmap(bitmap)
    }

    private fun setLocalImageBitmap(bitmap: Bitmap?) {
        showLocal = bitmap != null
        localBitmap = bitmap
        // The bitmap reaches the view only through onLayout, which this layout request triggers.
        requestLayout()
    }

    private fun setImageUrl(url: String) {
        // Cleared so onLayout does not overwrite Glide's result with an earlier icon.
        showLocal = false

        val activity = context
        // If the context is not an Activity, or the Activity is destroyed, no request is made and
        // the previous image stays.
        if (activity is Activity && !activity.isDestroyedBackwardCompat()) {
            var builder = Glide.with(activity)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)

            if (placeholder != null) {
                builder = builder.placeholder(placeholder!!)
            }
            if (errorFallback != null) {
                builder = builder.error(errorFallback!!)
            }
            // Only positive radii add the transform; 0 or a negative value leaves the corners
            // square.
            if (roundedCorners > 0) {
                builder = builder.transform(
                    GlideRoundedCornersTransformation(
                        roundedCorners,
                        0
                    )
                )
            }

            builder
                .addListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Try Logging the failure
                        AlmaLog.d(e)
                        AlmaLog.d(url)

                        // Returning false lets Glide go on to show the error drawable, if one is
                        // set.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide put the loaded drawable into this view.
                        return false
                    }

                })
                .into(this)
        }

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The bitmap is reapplied after each layout pass.
        if (showLocal) {
            setImageBitmap(localBitmap)
        }
    }

    fun enableZoom() {
        // The attacher is kept in a field so it stays referenced for as long as this view holds
        // it.
        mAttacher = PhotoViewAttacher(this)
    }

    fun setDefaultPlaceholders() {
        placeholder = R.drawable.placeholder
        errorFallback = R.drawable.placeholder
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height follows the measured width, so a width of 300 px gives 300 x 300 whatever the
        // height spec asked for.
        if (isSquare) {
            val width = measuredWidth
            setMeasuredDimension(width, width)
        }
    }

}

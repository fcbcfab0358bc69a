/*
 * Shows a list of image URLs in a fullscreen swipeable viewer and sets up the Fresco image
 * library. openGallery rewrites each URL through upgradeToFullscreenImage and builds a drawee
 * hierarchy with error and progress icons. It gives the same rewritten list to the viewer and, on
 * each page change, to the overlay's share URL. initFrescoLibrary has to run before any image is
 * loaded through Fresco.
 */
package nl.brileto.designtest.support

import android.app.ActivityManager
import android.content.Context

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.stfalcon.frescoimageviewer.ImageViewer

import nl.brileto.designtest.R
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.ImageOverlayView

object MediaServerUtil {

    /**
     * Assuming mediaServer support provides us with proper `fullscreen` option
     */
    fun upgradeToFullscreenImage(url: String): String {
        // Only URLs that already carry a query get the mode parameter: a.jpg?w=1 becomes
        // a.jpg?w=1&mode=fullscreen, while a.jpg stays unchanged.
        if (url.contains("?")) {
            return "$url&mode=fullscreen"
        }

        return url
    }

    /**
     * Open the images in a fullscreen gallery
     *
     */
    fun openGallery(context: Context, images: List<String>, position: Int = 0) {
        val gallery_images = images.map {
            MediaServerUtil.upgradeToFullscreenImage(it)
        }

        val overlayView = ImageOverlayView(context)
        overlayView.setDescription(context.getString(R.string.app_loading))

        val builder = GenericDraweeHierarchyBuilder.newInstance(context.resources)
            .setFailureImage(
                IconFactory.getDrawable(context, "md_error", 20, AppColor.red())
            )
            .setProgressBarImage(
                IconFactory.getDrawable(context, "fa_hourglass_o", 20, AppColor.white())
            )

        ImageViewer.Builder<String>(context, gallery_images)
            .setStartPosition(position)
            .setCustomDraweeHierarchyBuilder(builder)
            .setOverlayView(overlayView)
            .setImageChangeListener(object : ImageViewer.OnImageChangeListener {
                override fun onImageChange(position: Int) {
                    // Each page change clears the loading text. The share URL comes from the
                    // rewritten list, so it includes the fullscreen mode.
                    overlayView.setDescription("")
                    overlayView.setShareURL(gallery_images.get(position))
                }
            })
            .show()
    }

    /**
     * Initialise the Fresco library with a memory cache configuration
     *
     */
    fun initFrescoLibrary(context: Context) {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The application context keeps the pipeline from holding the caller's Context.
        // Downsampling lets large images decode at a smaller size.
        val imagePipelineConfig = ImagePipelineConfig
            .newBuilder(context.getApplicationContext())
            .setBitmapMemoryCacheParamsSupplier(
                LollipopBitmapMemoryCacheParamsSupplier(am)
            )
            .setDownsampleEnabled(true)
            .build()

        Fresco.initialize(context.getApplicationContext(), imagePipelineConfig)
    }
}

package nl.brileto.designtest.support

import android.app.ActivityManager
import android.os.Build

import com.facebook.common.internal.Supplier
import com.facebook.imagepipeline.cache.MemoryCacheParams

/**
 * Bitmap memory cache limits for Fresco, sized from the memory class of the device.
 * From Lollipop on bitmaps live on the Java heap, so fewer entries are kept.
 */
class LollipopBitmapMemoryCacheParamsSupplier(private val activityManager: ActivityManager) : Supplier<MemoryCacheParams> {

    override fun get(): MemoryCacheParams {
        val maxEntries = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 56 else 256
        return MemoryCacheParams(maxCacheSize(), maxEntries, Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE)
    }

    private fun maxCacheSize(): Int {
        val megabyte = 1024 * 1024
        val maxMemory = Math.min(activityManager.memoryClass.toLong() * megabyte, Int.MAX_VALUE.toLong()).toInt()
        return when {
            maxMemory < 32 * megabyte -> 4 * megabyte
            maxMemory < 64 * megabyte -> 6 * megabyte
            else -> maxMemory / 4
        }
    }
}

/*
 * Loads each asset typeface once and hands back the stored instance afterwards; clearAll empties
 * the shared map, so later calls load from the assets again.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.graphics.Typeface

import java.util.HashMap

/**
 * Caches typefaces loaded from the assets, keyed by font file name.
 */
object FontCache {

    private val fontCache: HashMap<String, Typeface>
    = HashMap()

    fun clearAll() {
        fontCache.clear()
    }
    fun getTypeface(fontname: String, context: Context) : Typeface? {
        var typeface = fontCache[fontname]
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.assets, fontname)
            } catch (e: Exception) {
                AlmaLog.e(e)
                // Failures are not stored, so a later call with the same name retries the load.
                return null
            }
            fontCache[fontname] = typeface
        }
        return typeface

    }
}

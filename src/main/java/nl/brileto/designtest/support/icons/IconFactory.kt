/*
 * Turns an icon name into a drawable tinted with a colour and sized in dp, taken from one of
 * several icon fonts or from a custom bitmap, and renders those drawables into bitmaps kept in a
 * size-bounded LRU cache. getBitmap builds a key from name, size and colour and checks the cache.
 * On a miss it calls getDrawable, draws the result onto a bitmap of the drawable's intrinsic size
 * and stores it. clearAll empties the shared cache.
 */
package nl.brileto.designtest.support.icons

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.LruCache
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

object IconFactory {

    fun getBitmap(context: Context, name: String, size: Int, color: AppColor): Bitmap? {
        // The colour is part of the key, so one icon in two colours is cached twice, e.g. "home",
        // 24, 0xFF000000 gives "home-24--16777216".
        val key = String.format("%s-%d-%d", name, size, color.toInt())
        // The lookup happens before taking the lock, while rendering and storing happen inside the
        // lock on the cache object.
        var result: Bitmap? = cache[key]

        if (result == null) {
            synchronized(cache) {
                // An unresolvable name returns null here and nothing is cached, so the next call
                // tries again.
                val drawable: Drawable = getDrawable(context, name, size, color)
                        ?: return null
                // ARGB_4444 takes 2 bytes per pixel, so a 96x96 icon counts 18,432 bytes toward
                // the cache limit.
                val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_4444)
                val canvas = Canvas(bitmap)
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
                if (bitmap != null) {
                    cache.put(key, bitmap)
                    result = bitmap
                }
            }
        }

        return result
    }


    fun getDrawable(context: Context, originalName: String, size: Int, color: AppColor): Drawable? {
        // Dashes become underscores for the font lookups, e.g. "md-error" becomes "md_error". The
        // custom branch below keeps using the original trimmed name, so its "cu-" prefix still
        // matches.
        var name = originalName.replace("-", "_").trim()
        var drawable: Drawable? = null
        val iColor = color.toInt()
        try {
            // The checks run in order, so a name found in several icon sets uses the first set
            // that has it.
            when {
                MaterialIconincIcons.characters.containsKey(name) -> {
                    drawable = materialIconicDesignDrawable(iColor, context, name, size)
                }
                MaterialIcons.characters.containsKey(name) -> {
                    drawable = materialDesignDrawable(iColor, context, name, size)
                }
                FontAwesomeIcons.characters.containsKey(name) -> {
                    drawable = fontAwesomeDrawable(iColor, context, name, size)
                }
                ClassiIcons.getCharacter(name) != null -> {
                    drawable = classiIconDrawable(iColor, context, name, size)
                }
                // SRC_ATOP keeps the bitmap's alpha and paints the colour over it. A missing
                // custom bitmap falls back to the md_error glyph at the requested size.
                originalName.trim().startsWith("cu-") -> {
                    val bm: Bitmap? = CustomIcon.getBitmap(originalName.trim())
                    if (bm != null) {
                        drawable = BitmapDrawable(context.resources, bm)
                                .apply { setColorFilter(iColor, PorterDuff.Mode.SRC_ATOP) }
                    } else {
                        drawable = materialDesignDrawable(iColor, context, "md_error", size)
                    }
                }
                else -> {
                    AlmaLog.d("Icon Not found: $originalName")
                }
            }
        } catch (e: Exception) {
            // Exceptions are logged and swallowed, so callers only see a null or whatever drawable
            // was assigned before the failure.
            AlmaLog.e(e)
        }

        return drawable
    }




    /**
     * The four builders differ only in font asset path and character map. Each looks up the glyph
     * by name and draws it filled and stroked.
     */
    private fun fontAwesomeDrawable(color: Int, context: Context, name: String, sizedp: Int): FontIconDrawable {
        val typeFace: String = "fonts/FontAwesome.otf"
        return FontIconDrawable(
                context,
                FontAwesomeIcons.characters[name].toString(),
                typeFace
        ).apply {
            this.setColor(color)
            this.setSizeDp(sizedp)
            this.style = Paint.Style.FILL_AND_STROKE
        }
    }

    private fun classiIconDrawable(color: Int, context: Context, name: String, sizeDp: Int): FontIconDrawable {
        val typeFace: String = "fonts/classi-icons.ttf"
        return FontIconDrawable(
                context, ClassiIcons.getCharacter(name).toString(), typeFace
        ).apply {
            setColor(color)
            setSizeDp(sizeDp)
            style = Paint.Style.FILL_AND_STROKE
        }
    }


    private fun materialIconicDesignDrawable(color: Int, context: Context, name: String, sizedp: Int): FontIconDrawable {
        val typeFace = "fonts/Material-Design-Iconic-Font.otf"
        return FontIconDrawable(
                context,
                MaterialIconincIcons.characters[name].toString(), typeFace
        ).apply {
            setColor(color)
            setSizeDp(sizedp)
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    private fun materialDesignDrawable(color: Int, context: Context, name: String, sizedp: Int): FontIconDrawable {
        val typeFace = "fonts/MaterialDesignFontIcons.ttf"
        return FontIconDrawable(
                context,
                MaterialIcons.characters[name].toString(), typeFace
        ).apply {
            setColor(color)
            setSizeDp(sizedp)
            style = Paint.Style.FILL_AND_STROKE
        }
    }


    /**
     * The limit is 1 MiB in bytes because sizeOf returns byteCount, which fits about 56 bitmaps of
     * 96x96 at ARGB_4444.
     */
    val cache: LruCache<String, Bitmap> = object : LruCache<String, Bitmap>(1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap): Int {
            return value.byteCount
        }
    }

    /**
     * After this, every getBitmap call renders its bitmap again.
     */
    fun clearAll() {
        cache.evictAll()
    }
}

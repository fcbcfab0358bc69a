package nl.brileto.designtest.support.icons

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import com.caverock.androidsvg.SVG
import java.io.DataInputStream
import java.net.URL
import java.util.LinkedHashMap
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.utilities.AlmaLog

object CustomIcon {
    val cache = LinkedHashMap<String, Bitmap>()

    @Throws(Exception::class)
    fun getBitmap(name: String): Bitmap? {
        // Check if its a custom icon link
        if (name.substring(0, 3) != "cu-") {
            throw Exception("This is not a custom icon link")
        }

        // Get the path to the svg file without the cu-
        var link = name.substring(3)

        // Try retrieving the bitmap from the cache
        var bitmap: Bitmap? = cache.get(link)

        // if we found one, return it
        if (bitmap != null) {
            return bitmap
        }


        // If we did not find one, get it from the server
        var downloaded = getIconFromServer(link)

        // if we got it, return the cached bitmap
        if (downloaded) {
            return cache.get(link)
        }

        // Could not get it from server, return null
        return null

    }

    class DownloadSVGTask(val mUrl: URL) : AsyncTask<Unit, Unit, Bitmap?>() {
        override fun doInBackground(vararg params: Unit?): Bitmap? {
            return try {
                val svg = SVG.getFromInputStream(DataInputStream(mUrl.openStream()))

                var bitmap = Bitmap.createBitmap(svg.getDocumentWidth().toInt(), svg.getDocumentHeight().toInt(), Bitmap.Config.ARGB_8888)

                val canvas = Canvas(bitmap)
                svg.renderToCanvas(canvas)

                bitmap
            } catch (e: Exception) {
                AlmaLog.e(e)
                null
            }
        }
    }

    private fun getIconFromServer(link: String): Boolean {
        var baseURL = RestClient.getBaseUrl()

        // Full URLs are used as is, paths are resolved against the base url
        var completeURL: URL
        if (link.startsWith("http")) {
            completeURL = URL(link)
        } else {
            // add the default query string
            completeURL = URL(baseURL + link + "?" + RestClient.queryStringFromHashmap(RestClient.defaultArguments()))
        }

        // Do the call to the server
        var bitmap = DownloadSVGTask(completeURL).execute().get()


        // Do we have a bitmap?
        if (bitmap != null) {
            // Yes, save it in the cache
            cache.put(link, bitmap)

            // Return true to indicate we have the bitmap
            return true
        }

        // We could not convert the SVG into a bitmap
        return false


    }
}

/*
 * Shows the "text" JSON value either as plain text in a TextView or, when it contains HTML-like
 * characters, as HTML in a WebView, and switches visibility so only one of the two is shown. The
 * HTML path puts a style block in front of the text that removes body spacing and sets the text
 * colour, widens oversized images through fixBigImages, and sends any link tapped in the page to
 * openLink instead of letting the WebView navigate. Both paths paint the widget with the app
 * background colour.
 */
package nl.brileto.designtest.widgets

import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject

class TextFieldWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val text = obj.getStringWithDefault("text", "???")

    internal override fun viewResourceIdentifier(): Int {
        return R.layout.text_field_widget
    }

    /**
     * Drops the alpha byte and prints six uppercase hex digits, so 0xFF336699 becomes "#336699".
     */
    fun colorToHtml(color: Int): String {
        return String.format("#%06X", (0xFFFFFF and color))
    }

    /**
     * Built once when the widget is constructed, so it uses the text colour resolved at that
     * moment.
     */
    val stylesheet = "\n" +
            "    <style>\n" +
            "        body {\n" +
            "        padding:0;\n" +
            "        margin:0;\n" +
            "            color: " + colorToHtml(colorWithName(Colors.TextColor).toInt()) + ";\n" +
            "        }\n" +
            "    </style>\n    "


    override fun configureView(view: View) {
        // Any <, > or & switches to HTML rendering; text without them is shown as it is.
        if (Regex("[<>&]").containsMatchIn(text)) {
            val bigTextStyle: String = fixBigImages()


            view.findViewById<WebView>(R.id.webView).loadDataWithBaseURL(null, stylesheet + bigTextStyle, "text/html", "utf-8", null)
            view.findViewById<WebView>(R.id.webView).setBackgroundColor(Color.TRANSPARENT)
            view.findViewById<WebView>(R.id.webView).settings.defaultFontSize = 14
            view.setBackgroundColor(AppColor.backgroundColor(this).toInt())

            view.findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
                // Returning true stops the WebView from loading the URL itself; instead the URL is
                // turned into a Link and handled by openLink.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    openLink(Link.applyString(url))
                    return true
                }
            }

            view.findViewById<TextView>(R.id.textView).visibility = View.GONE
            view.findViewById<WebView>(R.id.webView).visibility = View.VISIBLE

        } else {
            view.findViewById<TextView>(R.id.textView).visibility = View.VISIBLE
            view.findViewById<WebView>(R.id.webView).visibility = View.GONE



            view.findViewById<TextView>(R.id.textView).text = text
            view.findViewById<TextView>(R.id.textView).setTextColor(colorWithName(Colors.TextColor).toInt())
            view.setBackgroundColor(AppColor.backgroundColor(this).toInt())

        }
    }

    /**
     * Rewrites every img tag whose width attribute is above 700 into a full-width image wrapped in
     * an intern-photo: link to the same source, and leaves the rest of the text unchanged.
     */
    private fun fixBigImages(): String {
        val stringToSearch = text

        // Group 1 captures the src value in single or double quotes, and the lazy quantifiers keep
        // each match inside one tag.
        val imageRegex = Regex("<img.*?src=['\"](.*?)['\"].*?/?>")

        var result = stringToSearch
        val matches = imageRegex.findAll(result)

        for (match in matches) {
            val imageTag = match.groups[0]?.value ?: ""
            val imageUrl = match.groups[1]?.value ?: ""

            var imageWidth: Int = 0

            // Image width
            try {
                val widthRegex = Regex("width=['\"](.*?)['\"]")
                val widthResult = widthRegex.find(imageTag)
                // A missing width reads as 0, and a non-numeric one such as "50%" throws and
                // leaves imageWidth at 0, so in both cases the tag is kept.
                var imageWidthString = widthResult?.groups?.get(1)?.value ?: "0"
                imageWidth = imageWidthString.toInt()

            } catch (e: NumberFormatException) {

            }

            // For example, width='800' gives 800 > 700, so the tag is replaced, while width='700'
            // is kept.
            if (imageWidth > 700) {
                // replace swaps every identical copy of this tag in the text, not only this match.
                result = result.replace(imageTag, "<a href='intern-photo:" + imageUrl + "'><img src='" + imageUrl + "' width='100%' /></a>")
            }
        }
        return result
    }
}

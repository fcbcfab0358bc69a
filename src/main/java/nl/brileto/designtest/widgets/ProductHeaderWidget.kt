/*
 * Shows a product image above a list of label and value pairs read from the JSON "items" array,
 * each pair drawn as two stacked text views in the theme's text color.
 */
package nl.brileto.designtest.widgets

import android.graphics.Typeface
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class ProductHeaderWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {
    internal override fun viewResourceIdentifier(): Int {
        return R.layout.product_header_widget
    }

    val image = obj.getStringWithDefault("image","")
    val items =  obj.getJSONObjectArray("items").map { DataRow(it) }

    override fun configureView(view: View) {
        view.findViewById<ImageHolder>(R.id.product_image).let {
            it.setImage(image)
        }

        // The container is emptied before filling, so binding the same view again does not repeat
        // rows. Each DataRow adds a bold italic 20sp key line, then its value parsed as HTML.
        view.findViewById<LinearLayout>(R.id.product_meta_data).let { ll ->
            ll.removeAllViews()
            for (item in items) {
                TextView(view.context).apply {
                    text = item.key
                    setTextSize(20f)
                    setTypeface(null, Typeface.BOLD_ITALIC)
                    setTextColor(colorWithName(Node.Colors.TextColor).toInt())
                }.let(ll::addView)

                TextView(view.context).apply {
                    text = Html.fromHtml(item.value)
                    setTextColor(colorWithName(Node.Colors.TextColor).toInt())
                }.let(ll::addView)
            }
        }
    }


    class DataRow(obj: JSONObject) {
        /**
         * Missing keys or values show as "???" instead of stopping the parse.
         */
        val key = obj.getStringWithDefault("key","???")
        val value = obj.getStringWithDefault("value","???")
    }

    /**
     * The header does not react to taps.
     */
    override fun isSelectable(): Boolean = false
}

/*
 * Builds a star-rating row from JSON, tinted with configurable colors, whose rating is submitted
 * as a decimal. configureView applies the stored rating, tints the layers and attaches a listener
 * that writes each new rating back to value. formData sends value under submit_name, so 3.5 gives
 * "3.5" and 4 gives "4.0".
 */
package nl.brileto.designtest.widgets.input

import android.graphics.Color
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.RatingBar
import androidx.core.graphics.drawable.DrawableCompat
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.support.FormData
import org.json.JSONObject

class InputRowStarsWidget(obj: JSONObject, parent: Node?) : InputNestedAbstract(obj, parent) {
    open val title: String = obj.getStringWithDefault("title", "")
    open var value: Double = obj.optDouble("value",1.0)
    open val name: String = obj.getStringWithDefault("submit_name", "unnamed")
    open val fillColor: String = obj.getStringWithDefault("fill_color", "#00afff")
    open var emptyColor: String = obj.getStringWithDefault("empty_color", "#afffff")


    override fun viewResourceIdentifier(): Int {
        return R.layout.stars_input_field
    }

    override fun configureView(view: View) {
        val ratingBar = view.findByIdAndType(R.id.ratingBar) as RatingBar
        val stars = ratingBar.getProgressDrawable() as LayerDrawable
        // This is assigned before the listener is attached, so the initial rating does not pass
        // through it.
        ratingBar.rating = value.toFloat()

        var that=stars.getDrawable(0)
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        DrawableCompat.setTint(DrawableCompat.wrap(that), Color.parseColor(emptyColor))
        // Layer 2 holds the filled stars, while layers 0 and 1 take the empty color.
        that=stars.getDrawable(2)
        DrawableCompat.setTint(DrawableCompat.wrap(that), Color.parseColor(fillColor))
        that=stars.getDrawable(1)
        DrawableCompat.setTint(DrawableCompat.wrap(that), Color.parseColor(emptyColor))

        ratingBar.setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
                value = rating.toDouble()
            }
        })

    }

    override fun formData(): FormData {
        val data = FormData()
        data.put(name, value.toString())
        return data
    }
}

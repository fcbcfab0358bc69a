/*
 * Builds an explanation card from a JSON object, using an image layout only when an image is
 * given. configureView fills in the title, text and an optional link button from the parsed data.
 * setRecyclerSize then stretches the card so it fills the space left below the widgets before it.
 */
package nl.brileto.designtest.classiwidgets

import android.os.Build
import android.view.View
import android.widget.ImageView
import kotlinx.android.synthetic.main.classi_explanation_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiExplanationWidget
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setRoundedBackground
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import org.json.JSONObject
import kotlin.math.max

class ClassiExplanationWidget(val obj: JSONObject, parent: Node?) : Widget (obj, parent) {

    val data: DataStructureClassiExplanationWidget = DataStructureClassiExplanationWidget(obj)

    /**
     * Uses the same isNotBlank test as configureView, so the image view is set up only when this
     * picks the image layout.
     */
    override fun viewResourceIdentifier() = if (data.image.isNotBlank()) R.layout.classi_explanation_widget else R.layout.classi_explanation_widget_without_image

    override fun configureView(view: View) {

        if (data.image.isNotBlank()) {
            //Show the image
            view.imageView.setImage(data.image, size = 250)
            view.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        }

        //Apply optional styling:
        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style(this))
        // Older devices show the text on a single line
        view.text.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) data.text else data.text.replace("\n", " ")
        view.text.setWidgetStyle(data.text_style(this))

        val button = data.button
        if (button != null) {
            // The link is preloaded when the view is bound, before any click.
            preloadLink(button.link)
            view.button.text = button.title
            view.button.setOnClickListener{ openLink(button.link) }
            view.button.setWidgetStyle(data.button_style(this))

            // A null background_color in the button style falls back to the app highlight color.
            val bgColor = data.button_style(this).background_color ?: AppColor.highlightColor(this)

            view.button.setRoundedBackground(background = bgColor, border_radius = 100F)
            view.button_holder.visibility = View.VISIBLE
        } else {
            // INVISIBLE, unlike GONE, keeps the holder's space, so the card layout does not shift
            // without a button.
            view.button_holder.visibility = View.INVISIBLE
        }
    }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        AlmaLog.d("width ${width} height ${height}")
        // A height of zero or less leaves the size untouched.
        if(height>0){
            // Widgets whose view is null count as zero height.
            val heightsAbove = before.mapNotNull { it.view?.height }.sum()

            val optMin = (0.7*width).toInt()
            // Takes the larger of 70% of the width and the space left. With width 1000, height
            // 1500 and 600 above, this is max(700, 900) = 900.
            val optimalWidth = max(optMin, height - heightsAbove)

            AlmaLog.d("Height ${optMin} ${height} ${heightsAbove} ${optimalWidth}")

            view.constraint_holder.layoutParamsSetSize(width, optimalWidth)
        }

    }
}

package nl.brileto.designtest.widgets

import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIconAndImage
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * Guest page buttons in one colour: the monochrome variant of the lustrum guest widget.
 * Icons and labels are drawn in "color", images and the header image in grey tones.
 *
 * @param obj JSON configuration
 * @param parent Parent node
 * @constructor Widget
 */
class MonochromeWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.guest_page_lustrum_button_holder

    val color: AppColor = obj.optColor("color", AppColor.textColor(this))
    val buttons = obj.getJSONObjectArray("buttons").map { LustrumWidget.Button(it) }

    override fun configureView(view: View) {
        val backgroundImage = obj.getStringWithDefault("header_image", "")
        val poweredBy = obj.getStringWithDefault("powered_by", "")
        val poweredByLink = obj.optLink("powered_by_link")

        // Grey tones for every image
        val grey = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) })

        val items = view.findViewById<LinearLayout>(R.id.items)
        items.removeAllViews()

        val background = view.findViewById<ImageHolder>(R.id.imageViewBackground)
        if (backgroundImage.isEmpty()) {
            background.visibility = View.GONE
        } else {
            background.setImage(backgroundImage)
            background.colorFilter = grey
            background.visibility = View.VISIBLE
        }
        view.setBackgroundColor(Color.TRANSPARENT)
        items.setBackgroundColor(Color.TRANSPARENT)

        // Three buttons per row
        buttons.asSequence().batch(3).forEach { row ->
            val layout = LinearLayout(view.context).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { gravity = Gravity.CENTER }
            }
            items.addView(layout)

            row.forEach { button ->
                preloadLink(button.link)
                val buttonView = LayoutInflater.from(view.context).inflate(R.layout.guest_page_lustrum_button, layout, false)
                buttonView.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply {
                    gravity = Gravity.CENTER
                }

                val buttonText: TextView = buttonView.findViewById(R.id.buttontext)
                buttonText.text = button.name
                buttonText.setTextColor(color.toInt())
                buttonView.setIconAndImage(button.icon, button.image, button.mask, color)
                buttonView.findViewById<ImageHolder>(R.id.imageView).colorFilter = grey

                buttonView.setOnClickListener {
                    openLink(button.link)
                }
                layout.addView(buttonView)
            }

            // Pad incomplete rows so the buttons keep their width
            for (i in 0 until (3 - row.size)) {
                layout.addView(View(view.context), LinearLayout.LayoutParams(0, 0, 1f))
            }
        }

        val poweredByTextView = view.findViewById<TextView>(R.id.powered)
        if (poweredBy.isBlank()) {
            poweredByTextView.visibility = View.GONE
        } else {
            poweredByTextView.visibility = View.VISIBLE
            poweredByTextView.text = poweredBy
            poweredByTextView.setTextColor(color.toInt())
            poweredByTextView.setOnClickListener {
                openLink(poweredByLink)
            }
        }
    }

    /**
     * Fills the remaining height of the page, at least 70% of the width, as the lustrum widget does
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        if (buttons.size < 7) {
            val collectedHeight = before.map { it.view?.height }.filterNotNull().sum()
            view.layoutParamsSetSize(width, Math.max((width * 0.7).toInt(), height - collectedHeight))
            view.findViewById<FrameLayout>(R.id.imageViewBackgroundHolder).layoutParamsSetSize(null, height / 2)
        }
    }
}

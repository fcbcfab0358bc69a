package nl.brileto.designtest.widgets

import android.graphics.Color
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.batch
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.extensions.setIconAndImage
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * Widget that can be configured to be the lustrum buttons.
 *
 * @param obj JSON configuration
 * @param parent Parent node
 * @constructor Widget
 */
class LustrumWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.guest_page_lustrum_button_holder

    /**
     * Configure the view item
     *
     * @param view View to configure
     */
    override fun configureView(view: View) {
        val backgroundImage = obj.getStringWithDefault("header_image", "")
        val poweredBy = obj.getStringWithDefault("powered_by", "Powered by Example B.V.")
        val poweredByLink: Link = if (obj.has("powered_by_link")) {
            obj.optLink("powered_by_link")
        } else {
            Link.applyString("extern-link:http://vendor.example")
        }

        view.findViewById<LinearLayout>(R.id.items).removeAllViews()

        //Set the background this can be none
        if (backgroundImage.isEmpty()) {
            view.findViewById<ImageHolder>(R.id.imageViewBackground).visibility = View.GONE
        } else {
            view.findViewById<ImageHolder>(R.id.imageViewBackground).setImage(backgroundImage)
            view.findViewById<ImageHolder>(R.id.imageViewBackground).visibility = View.VISIBLE
        }
        view.setBackgroundColor(Color.TRANSPARENT)
        view.findViewById<LinearLayout>(R.id.items).setBackgroundColor(Color.TRANSPARENT)

        //Add the buttons
        var index = 0
        buttons.asSequence().batch(3).forEach {
            val layout = LinearLayout(view.context).apply {
                setBackgroundColor(Color.TRANSPARENT)
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(0, 0, 0, 0)
                    gravity = Gravity.CENTER
                }
            }
            //Add this row layout to the items
            view.findViewById<LinearLayout>(R.id.items).addView(layout)

            it.forEach { button ->
                preloadLink(button.link)
                //Add the linear layout
                val buttonLayout = LinearLayout(view.context).apply {
                    weightSum = 1f
                    orientation = LinearLayout.VERTICAL
                    layoutParams = LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER
                        weight = 1f
                    }
                }
                layout.addView(buttonLayout)

                //Now add the button itself
                val buttonView = LayoutInflater.from(view.context).inflate(R.layout.guest_page_lustrum_button, null)

                //Add the text
                val buttonText: TextView = buttonView.findViewById(R.id.buttontext)
                buttonText.text = button.name
                buttonView.setIconAndImage(button.icon, button.image, button.mask, colorWithName(Node.Colors.BaseColor))

                buttonLayout.setBackgroundColor(Color.TRANSPARENT)

                //Add it to the button layout
                buttonLayout.addView(buttonView)

                //Add a click listener to open the link
                buttonView.setOnClickListener {
                    openLink(button.link)
                }

                val anim = AnimationUtils.loadAnimation(view.context, R.anim.guest_lustrum_button).apply {
                    startOffset = (50 * index + 350).toLong()
                }
                index++
                buttonLayout.startAnimation(anim)
            }
        }

        // Set the powered by text at the bottom
        val poweredByTextView = view.findViewById<TextView>(R.id.powered)
        poweredByTextView.text = poweredBy
        poweredByTextView.setTextColor(AppColor.white().toInt())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            poweredByTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        }
        poweredByTextView.setOnClickListener {
            openLink(poweredByLink)
        }
    }

    /**
     * Overwrite the class function to set the height of this recycler.
     *
     * @param width Maximum width for this item.
     * @param height Maximum height for this item.
     * @param before List of widget before this widget.
     * @param after List of widgets after this widget.
     * @param view View to set the height for.
     */
    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        if (buttons.size < 7) {
            //Only set the size for fixed buttons
            //Calculate the height for all before items
            val collectedHeight = before.map { it.view?.height }.filterNotNull().sum()
            //Set the size for this widget
            view.layoutParamsSetSize(width, Math.max((width * 0.7).toInt(), height - collectedHeight))
            //Set the image size
            val imageHeight = height / 2
            AlmaLog.d("Logo height ${height}")
            view.findViewById<FrameLayout>(R.id.imageViewBackgroundHolder).layoutParamsSetSize(null, imageHeight)
        }
    }


    /**
     * The basic Lustrum button model. This assumes a Object holding a name and an icon
     * @param btnObj The JSON config for a button
     */

    class Button(btnObj: JSONObject) {
        val icon = btnObj.getStringWithDefault("icon", "")
        val image = btnObj.getStringWithDefault("image", "")
        val mask = btnObj.optBoolean("mask", false)
        val name = btnObj.getStringWithDefault("name", "???")
        val link = btnObj.optLink("link")
    }

    val buttons = obj.getJSONObjectArray("buttons").map { Button(it) }
}

/*
 * Fills its layout with one image, shown either in a circle mask or in a padded square holder,
 * depending on the shape parsed from the JSON. Widget gets the layout from viewResourceIdentifier
 * and fills it through configureView. The parsed data is built once at construction and read on
 * every configure.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiImageWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.elements.SquareRelativeLayout
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.padding
import org.json.JSONObject

class ClassiImageWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiImageWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_image_widget

    override fun configureView(view: View) {
        // Only the exact string "round" takes the circle branch. Every other value takes the
        // square branch.
        val shape = data.shape

        //If round type
        if (shape == "round") {
            view.findViewById<ImageHolder>(R.id.circle_image).setBackgroundColor(AppColor.lightgrey().toInt())

            view.findViewById<ImageHolder>(R.id.circle_image).setImage(data.image)
            // Each branch sets the visibility of both the mask and the square holder, so the
            // result does not depend on what an earlier configure left visible.
            view.findViewById<MaskableFrameLayout>(R.id.mask).setVisibility(View.VISIBLE)
            view.findViewById<MaskableFrameLayout>(R.id.mask).setMask(R.drawable.simple_circle)
            view.findViewById<SquareRelativeLayout>(R.id.image_holder).setVisibility(View.GONE)

            //For any other type
        } else {

            view.findViewById<ImageHolder>(R.id.image).setImage(data.image)
            // The padding is given in dp and converted to pixels here. The round branch applies no
            // padding.
            view.findViewById<ImageHolder>(R.id.image).padding = view.context.convertDpToPixel(data.padding)
            view.findViewById<MaskableFrameLayout>(R.id.mask).setVisibility(View.GONE)
            view.findViewById<SquareRelativeLayout>(R.id.image_holder).setVisibility(View.VISIBLE)
        }
    }
}

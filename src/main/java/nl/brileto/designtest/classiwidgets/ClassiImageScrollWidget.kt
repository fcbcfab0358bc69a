/*
 * Shows a horizontal row of images, each opening its own link when tapped. The row is built in
 * setRecyclerSize and not in configureView, because each image's width depends on the width passed
 * in; configureView does nothing. Each call empties the row and inflates it again from
 * data.images.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.widget.LinearLayout
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiImageScrollWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.json.JSONObject

class ClassiImageScrollWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureClassiImageScrollWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_image_scroll_widget

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        // The base sizing runs before the image row is rebuilt.
        super.setRecyclerSize(width, height, before, after, view)
        // Image width: the width minus 20dp, divided by 5.4
        val size = (width.toDouble() - view.context.convertDpToPixel(20f).toDouble()) * 0.18518518518518517
        // The row is emptied on every size pass, so repeated calls replace the images and do not
        // append to them.
        view.findViewById<LinearLayout>(R.id.images).removeAllViews()
        data.images.map { particle ->
            view.context.inflate(R.layout.classi_image_scroll_widget_image).apply {
                findViewById<ImageHolder>(R.id.image).setImage(particle.image)
                setOnClickListener {
                    openLink(particle.link)
                }
            }
        }.forEach {
            // Every item has the same computed width, a content-wrapping height, and 10dp of
            // margin on the left and top.
            it.layoutParams = LinearLayout.LayoutParams(size.toInt(), LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                leftMargin = view.context.convertDpToPixel(10f)
                topMargin = view.context.convertDpToPixel(10f)
            }
            view.findViewById<LinearLayout>(R.id.images).addView(it)
        }
    }

    override fun configureView(view: View) {
        // do nothing
    }
}

/*
 * Fills a container with one bordered badge for each button that has a non-empty title. Every
 * badge uses the shared buttons_style and opens its own link when tapped. The container is emptied
 * first, so binding again rebuilds the whole set and does not add to it.
 */
package nl.brileto.designtest.classiwidgets

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.classi_button_cloud_widget.view.*
import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiButtonCloudWidget
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import org.jetbrains.anko.setMargin
import org.json.JSONObject

class ClassiButtonCloudWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    internal override fun viewResourceIdentifier() = R.layout.classi_button_cloud_widget

    val data = DataStructureClassiButtonCloudWidget(obj)

    override fun configureView(view: View) {
        view.words.removeAllViews()

        // Inside apply, this is view.words, so the widget itself has to be named as
        // this@ClassiButtonCloudWidget for styling, and addView adds to words.
        view.words.apply {

            // Buttons with an empty title are skipped, but a title made only of spaces still
            // produces a badge.
            data.buttons.filter { it.title.isNotEmpty() }.forEach { particle ->

                val localPojo = BadgeIcon(view.context, null)
                localPojo.setBorderParticle(particle, data.buttons_style(this@ClassiButtonCloudWidget), this@ClassiButtonCloudWidget)

                val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // A 5dp margin on all sides of the badge inside its frame spaces the badges apart.
                params.setMargin(view.context.convertDpToPixel(5f))

                localPojo.layoutParams = params
                val item = FrameLayout(view.context, null)
                item.addView(localPojo)

                item.layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // The tap target is the wrapping frame, so the margin area also opens the link.
                item.setOnClickListener {
                    openLink(particle.link)
                }
                addView(item)

            }
        }
    }

}

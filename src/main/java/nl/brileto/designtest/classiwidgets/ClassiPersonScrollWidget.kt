/*
 * Shows a horizontal, scrollable row of people parsed from JSON. configureView sets up the
 * RecyclerView with a horizontal linear layout manager and a private adapter. The adapter keeps a
 * reference back to the widget and reads data.persons on every count and bind, so it shows
 * whatever that holder contains. Each bound item gets the person's image and title, small icons
 * placed at successive angles around the image, and an optional big icon. It also gets a tap
 * handler that opens the person's link through the widget.
 */
package nl.brileto.designtest.classiwidgets

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.math.cos
import kotlin.math.sin

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiPersonScrollWidget
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog

import org.json.JSONObject

class ClassiPersonScrollWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    val data = DataStructureClassiPersonScrollWidget(obj)

    override fun viewResourceIdentifier(): Int = R.layout.classi_person_scroll_widget

    override fun configureView(view: View) {

        // A fixed size tells RecyclerView that changes to its items do not change the
        // RecyclerView's own size, so it can skip relaying out itself.
        view.findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(view.context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        view.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        val adapter = RecyclerAdapter(this, view.context)

        view.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

    }

    private class RecyclerAdapter(val personScrollWidget: ClassiPersonScrollWidget, val context: Context): RecyclerView.Adapter<RecyclerAdapter.ViewHolder>() {

        // Offset of the icon at the given index on a circle around the person's image
        private fun getPosition(index: Int): Pair<Double, Double> {
            // The radius r is half of 75dp in pixels, and the returned pair is (r + r·cos θ, r +
            // r·sin θ), a top-left offset on a circle of radius r centred at (r, r). For example,
            // if 75dp converts to 150 pixels, r is 75 and a point with cos θ = 1 gets x = 150.
            // Angles are in radians: index n gets baseAngle + n·increaseAngle.
            val styleRadius = context.convertDpToPixel(75f).toDouble() / 2.0
            val baseAngle = 5.026548245743669
            val increaseAngle = 0.6283185307179586
            val currentAngle = index.toDouble() * increaseAngle + baseAngle
            return Pair((cos(currentAngle) * styleRadius + styleRadius), (styleRadius + sin(currentAngle) * styleRadius))
        }

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.classi_person_scroll_widget_person, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val person = personScrollWidget.data.persons.getOrNull(position)

            if (person != null) {
                val view = holder.itemView

                view.findViewById<ImageHolder>(R.id.image).setImage(person.image)

                // Held views are recycled, so icons added on an earlier bind must be cleared
                // before new ones are added.
                view.findViewById<FrameLayout>(R.id.floating_icons).removeAllViews()

                view.findViewById<TextView>(R.id.title).text = person.title

                person.smallIcons.forEachIndexed { index, icon ->
                    val circle = CircleButton(context, null)
                    circle.outer_size = 20f
                    circle.inner_size = 14f
                    circle.setIconParticle(icon, personScrollWidget)
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    // Small icon n takes slot n, and toInt truncates the Double offsets into pixel
                    // margins.
                    val pos = getPosition(index)
                    layoutParams.leftMargin = pos.first.toInt()
                    layoutParams.topMargin = pos.second.toInt()
                    circle.layoutParams = layoutParams
                    view.findViewById<FrameLayout>(R.id.floating_icons).addView(circle)
                }

                if (person.bigIcon != null) {

                    val circle = CircleButton(context, null)
                    circle.outer_size = 24f
                    circle.inner_size = 12f
                    circle.setIconParticle(person.bigIcon, personScrollWidget)
                    val layoutParams = FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                    // The big icon is always put in slot 4, the same slot a fifth small icon would
                    // use.
                    val pos = getPosition(4)
                    layoutParams.leftMargin = pos.first.toInt()
                    layoutParams.topMargin = pos.second.toInt()
                    circle.layoutParams = layoutParams
                    view.findViewById<FrameLayout>(R.id.floating_icons).addView(circle)

                }

                view.setOnClickListener {
                    personScrollWidget.openLink(person.link)
                }

                // The item view's layout params are replaced on each bind, giving every item a
                // 10dp left gap and no top gap.
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )

                params.leftMargin = context.convertDpToPixel(10f)
                params.topMargin = context.convertDpToPixel(0f)

                view.layoutParams = params

            } else {
                // A missing person leaves the recycled view as it was last bound and only logs an
                // error.
                AlmaLog.e(Exception("Person on $position is not found (cross leakage?)"))
            }

        }

        /**
         * The item count follows the current persons list, so the getOrNull lookup at bind time
         * normally finds an entry.
         */
        override fun getItemCount(): Int = personScrollWidget.data.persons.count()

    }


}

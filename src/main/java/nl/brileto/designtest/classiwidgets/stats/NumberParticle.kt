/*
 * Builds a stats tile that shows a single number with a title styled by the shared title helper,
 * and opens the stats link when tapped.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsNumberParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget

object NumberParticle {
    fun getView(context: Context, stats: DataStructureClassiStatsNumberParticle, widget: Widget): View {
        // The inflated layout must contain TextViews with the ids looked up here; the title id is
        // the same one the other stats tile layouts use.
        val view = context.inflate(R.layout.classi_stats_scroll_widget_number)

        // Number
        view.findViewById<TextView>(R.id.stats_number).text = stats.number.toString()

        // Title
        val titleView = view.findViewById<TextView>(R.id.stats_amount_title)
        ClassiStatsScrollWidget.titleLineStyle(titleView, stats.title)

        // Click listener
        view.setOnClickListener {
            widget.openLink(stats.link)
        }

        return view
    }
}

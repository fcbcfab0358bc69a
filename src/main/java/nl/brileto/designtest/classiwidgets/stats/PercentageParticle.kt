/*
 * Builds a stats tile that shows a percentage value with a styled title and opens the stats link
 * when tapped.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsPercentageParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget

object PercentageParticle {
    fun getView(context: Context, stats: DataStructureClassiStatsPercentageParticle, widget: Widget): View {
        // This layout reuses the amount and title ids of the other tile layouts, so it must define
        // TextViews with both ids. No percent sign is added in code; the value is written with
        // toString as it is.
        val view = context.inflate(R.layout.classi_stats_scroll_widget_percentage)

        // Percentage
        view.findViewById<TextView>(R.id.stats_amount_amount).text = stats.percentage.toString()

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

/*
 * Builds one tile for the stats scroll widget that shows an amount out of a total. It inflates the
 * tile layout, writes the amount, has the shared title helper style the title, shows the total or
 * an infinity sign when there is no limit, and makes the whole tile open the stats link.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsAmountParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget

object AmountParticle {
    fun getView(context: Context, stats: DataStructureClassiStatsAmountParticle, widget: Widget): View {
        val view = context.inflate(R.layout.classi_stats_scroll_widget_amount)

        // Amount
        view.findViewById<TextView>(R.id.stats_amount_amount).text = stats.amount.toString()

        // Title
        val titleView = view.findViewById<TextView>(R.id.stats_amount_title)
        ClassiStatsScrollWidget.titleLineStyle(titleView, stats.title)

        // Total, or infinity when unlimited
        view.findViewById<TextView>(R.id.stats_amount_total).text = if (stats.totalIsUnlimited) "\u221e" else stats.total.toString()

        // Click listener
        view.setOnClickListener {
            // The listener captures this stats object, so a tap opens the link the tile was built
            // with.
            widget.openLink(stats.link)
        }

        return view
    }
}

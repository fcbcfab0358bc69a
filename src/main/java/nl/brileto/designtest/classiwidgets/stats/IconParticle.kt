/*
 * Builds a stats tile that shows an icon and a title and opens the stats link when tapped. One
 * color, chosen once, tints the icon and also colors the title of a highlighted stat.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.content.Context
import android.view.View
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsIconParticle
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

object IconParticle {
    fun getView(context: Context, stats: DataStructureClassiStatsIconParticle, widget: Widget): View {
        val view = context.inflate(R.layout.classi_stats_scroll_widget_icon)

        // Without an icon color the placeholder color is used, which needs the widget to also be a
        // Node or the cast throws ClassCastException.
        val color = (stats.iconColor ?: AppColor.placeholderColor(widget as Node))

        // Icon
        val iconImageView = view.findViewById<ImageHolder>(R.id.stats_amount_icon)
        iconImageView.setIcon(stats.icon, 40, color)

        // Title
        val titleView = view.findViewById<TextView>(R.id.stats_amount_title)
        // Only a highlighted stat hands its color to the title helper; otherwise null is passed.
        ClassiStatsScrollWidget.titleLineStyle(titleView, stats.title, if(stats.highlight) color else null)

        // Click listener
        view.setOnClickListener {
            widget.openLink(stats.link)
        }

        return view
    }
}

/*
 * Builds a stats tile that shows a money value split into whole units and cents, with a currency
 * symbol and a styled title; tapping the tile opens the stats link.
 */
package nl.brileto.designtest.classiwidgets.stats

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import java.text.DecimalFormatSymbols
import java.util.Currency

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.ClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsCurrencyParticle
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Widget

object CurrencyParticle {
    @SuppressLint("SetTextI18n")
    fun getView(context: Context, stats: DataStructureClassiStatsCurrencyParticle, widget: Widget): View {
        // Taken from the default locale, so under a Dutch locale the cents read as ,05 rather than
        // .05.
        val decimalSeparator = DecimalFormatSymbols().decimalSeparator

        val view = context.inflate(R.layout.classi_stats_scroll_widget_currency)

        // Amount
        view.findViewById<TextView>(R.id.stats_amount_amount).text = (stats.amount / 100).toString()

        // Cents
        view.findViewById<TextView>(R.id.stats_amount_cents).text = String.format("%s%02d", decimalSeparator, stats.amount % 100)

        // Title
        val titleView = view.findViewById<TextView>(R.id.stats_amount_title)
        ClassiStatsScrollWidget.titleLineStyle(titleView, stats.title)

        // Currency
        val currencyView = view.findViewById<TextView>(R.id.stats_amount_currency)
        try {
            // An unknown code makes getInstance throw IllegalArgumentException, and the catch then
            // shows the raw code text.
            val javaCurrency = Currency.getInstance(stats.currency)
            currencyView.text = javaCurrency.symbol
        } catch (e: IllegalArgumentException) {
            currencyView.text = stats.currency
        }

        view.setOnClickListener {
            widget.openLink(stats.link)
        }

        return view
    }
}

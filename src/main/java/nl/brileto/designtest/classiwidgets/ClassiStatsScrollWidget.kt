/*
 * Lays out a horizontal row of stats particles whose widths follow the width the recycler gives
 * the widget. configureView does nothing. All building happens in setRecyclerSize, after the base
 * class has handled the size. Each call clears the stats container and fills it again from the
 * parsed items. Each item gets its view from the particle class that matches its data type, and
 * any other type shows as plain text.
 */
package nl.brileto.designtest.classiwidgets

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsAmountParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsCurrencyParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsIconParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsNumberParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsPercentageParticle
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiStatsScrollWidget
import nl.brileto.designtest.classiwidgets.stats.AmountParticle
import nl.brileto.designtest.classiwidgets.stats.CurrencyParticle
import nl.brileto.designtest.classiwidgets.stats.IconParticle
import nl.brileto.designtest.classiwidgets.stats.NumberParticle
import nl.brileto.designtest.classiwidgets.stats.PercentageParticle
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.updateLinearLayoutParams
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONException
import org.json.JSONObject

class ClassiStatsScrollWidget @Throws(JSONException::class) constructor(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    val data = DataStructureClassiStatsScrollWidget(obj)

    override fun viewResourceIdentifier(): Int {
        return R.layout.classi_stats_scroll_widget
    }

    override fun configureView(view: View) {

    }

    override fun setRecyclerSize(
        width: Int,
        height: Int,
        before: List<Widget>,
        after: List<Widget>,
        view: View
    ) {
        super.setRecyclerSize(width, height, before, after, view)

        // Available width is the given width less 20dp. For example, width 1080 with 20dp
        // converting to 60px gives a maxwidth of 1020.
        val maxwidth = width.toDouble() - view.context.convertDpToPixel(20f).toDouble()

        // With more than three items, each part gets 1/3.5 of maxwidth, so three and a half parts
        // fit in it. Three or fewer split it into thirds.
        val partWidthFraction = if (data.statsItems.size > 3) {
            1 / 3.5
        } else {
            1 / 3.0
        }

        val partWidth = maxwidth * partWidthFraction

        // Clearing first means repeated size calls don't stack duplicate particle views.
        view.findViewById<LinearLayout>(R.id.stats).removeAllViews()
        data.statsItems.forEach { stats ->

            val statsView: View = when (stats) {
                is DataStructureClassiStatsAmountParticle -> {
                    AmountParticle.getView(view.context, stats, this)
                }
                is DataStructureClassiStatsPercentageParticle -> {
                    PercentageParticle.getView(view.context, stats, this)
                }
                is DataStructureClassiStatsIconParticle -> {
                    IconParticle.getView(view.context, stats, this)
                }
                is DataStructureClassiStatsNumberParticle -> {
                    NumberParticle.getView(view.context, stats, this)
                }
                is DataStructureClassiStatsCurrencyParticle -> {
                    CurrencyParticle.getView(view.context, stats, this)
                }
                else -> {
                    TextView(view.context).apply {
                        text = unknownErrorMessage()
                    }
                }

            }


            // Width is truncated to whole pixels: 1020 / 3.5 = 291.43 gives 291. Height fills the
            // container.
            statsView.updateLinearLayoutParams(partWidth.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)

            view.findViewById<LinearLayout>(R.id.stats).addView(statsView)
        }

        // With three or fewer items, the row moves right by half a slot per missing item, which
        // centres it. For two items and maxwidth 1020: (3 - 2) * (1020 / 6) = 170px. An empty list
        // gets half of maxwidth. The cast requires the container's params to be
        // FrameLayout.LayoutParams.
        if (data.statsItems.size <= 3) {
            view.findViewById<LinearLayout>(R.id.stats).layoutParams = (view.findViewById<LinearLayout>(R.id.stats).layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = (3 - data.statsItems.size) * (maxwidth.toInt() / 6)
            }
        } else {
            // The margin is set in both branches, so no earlier value on this view carries over.
            view.findViewById<LinearLayout>(R.id.stats).layoutParams = (view.findViewById<LinearLayout>(R.id.stats).layoutParams as FrameLayout.LayoutParams).apply {
                leftMargin = 0
            }
        }


    }

    private fun unknownErrorMessage(): String {
        return "Unknown"
    }

    companion object {
        /**
         * Fixes the title at two lines with bottom gravity and 0.8 line spacing, so one-line and
         * two-line titles end at the same bottom edge. Text color changes only when a color is
         * passed; otherwise the TextView keeps its current color.
         */
        fun titleLineStyle(textView: TextView, text: String, color: AppColor? = null) {
            textView.text = text
            textView.setLines(2)
            color?.apply {
                textView.setTextColor(this.toInt())
            }
            textView.setLineSpacing(0f, 0.8f)
            textView.gravity = Gravity.BOTTOM
        }
    }
}

package nl.brileto.designtest.utilities

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import nl.brileto.designtest.structure.Node

/**
 * Dialog to pick a week (weeks are relative to the current week, 0) between minWeek and maxWeek.
 * The labels are made when it is built (this may run off the main thread); [show] on the main thread.
 * [dialog] is the builder, so callers can add buttons before showing it.
 */
class WeekSelector(currentWeek: Int, activity: Activity, label: (Int) -> String, onSelect: (Int) -> Unit,
                   minWeek: Int, maxWeek: Int, node: Node) {

    private val weeks: List<Int> = (minWeek..maxWeek).toList()
    private val labels: Array<String> = weeks.map { label(it) }.toTypedArray()

    val dialog: AlertDialog.Builder = AlertDialog.Builder(activity)

    init {
        AlmaLog.d("WeekSelector $minWeek..$maxWeek current $currentWeek for $node")
        dialog.setSingleChoiceItems(labels, weeks.indexOf(currentWeek)) { d, which ->
            d.dismiss()
            onSelect(weeks[which])
        }
    }

    fun show() {
        dialog.show()
    }
}

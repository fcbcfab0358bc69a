/*
 * Base for wheel-based date/time picker dialogs, where subclasses build the view, fill it from a
 * DateData and read a DateData back out of it. show() calls createView, then updateValues with
 * originalValue, and when apply is pressed it passes getDateData's result to callback, while
 * cancel does nothing. setOptions fills a wheel from a fixed list, and infiniteScrollUpdater fills
 * a day wheel with a sliding window of dates that is rebuilt around each chosen day. Both kinds of
 * wheel call the subclass's onChange after every selection.
 */
package nl.brileto.designtest.utilities.pickers

import android.app.AlertDialog
import android.content.Context
import android.graphics.Typeface
import android.view.View

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.bigkoo.pickerview.lib.WheelView
import com.bigkoo.pickerview.listener.OnItemSelectedListener

import java.text.SimpleDateFormat
import java.util.Locale

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DateData
import nl.brileto.designtest.utilities.DialogManager

import org.joda.time.DateTime

abstract class AbstractDateTimePicker(val context: Context, val originalValue: DateData, val callback: DateTimePickerSetNewValue) {
    public var highestValue: DateData? = null
    public var lowestValue: DateData? = null

    abstract var type: String
    public var title = ""
    private val cancelText: String = context.getString(R.string.app_cancel)
    private val okText: String = context.getString(R.string.app_apply)

    abstract fun onChange(view: View)
    public var datePickerStartYear = 1900
    public var datePickerEndYear = 2050
    public var minuteInterval = 1

    /**
     * Returns the values in [start, max) that are divisible by size, not steps counted from start:
     * untilStep(0, 60, 15) gives 0, 15, 30, 45 and untilStep(1, 10, 3) gives 3, 6, 9. A size of
     * zero throws ArithmeticException, and max <= start gives an empty list.
     */
    public fun untilStep(start: Int, max: Int, size: Int): List<Int> {
        val out = arrayListOf<Int>();

        for (i in start until max) {
            if ((i % size) == 0) {
                out.add(i)
            }
        }
        return out;
    }

    /**
     * Half-width of the day window: entries run from start-50 to start+49, so the entry for start
     * sits at wheel index 50.
     */
    public val infiniteRangePreload = 50

    // Maps the selected wheel position back to a day offset relative to the adapter's start
    public fun currentInfiniteIndex(wheel: WheelView): Int {
        // A wheel whose adapter is not an InfiniteAdapter counts as offset 0. For example, offset
        // 10 with current item 53 gives 10 + 3 = 13 days after now.
        val adapterOffset = (wheel.adapter.takeIf { it is InfiniteAdapter } as InfiniteAdapter?)?.offset ?: 0

        return adapterOffset + (wheel.currentItem - infiniteRangePreload)
    }

    public fun infiniteScrollUpdater(view: View, id: Int, start: Int, now: DateTime) {
        val format = SimpleDateFormat("EEE d MMM yyyy", Locale.getDefault())
        val noYear = SimpleDateFormat("EEE d MMM", Locale.getDefault())

        val currentYear = now.year().asText

        // Labels leave out the year when it matches now's year, so only dates in other years show
        // it.
        val numberToDate: (Int) -> String = { i ->
            val day = now.plusDays(i)
            val year = day.year().asText
            if (year == currentYear) {
                noYear.format(day.toDate())
            } else {
                format.format(day.toDate())
            }
        }
        val numbers = (start - infiniteRangePreload until infiniteRangePreload + start).map { numberToDate(it) }
        // Storing start as the adapter's offset lets currentInfiniteIndex turn a wheel index back
        // into a day count.
        val infiniteAdapter = InfiniteAdapter(numbers, start)

        val wheel = view.findByIdAndType<WheelView>(id)

        wheel.adapter = infiniteAdapter

        wheel.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                // Each selection rebuilds the window centred on the chosen day and resets the
                // wheel to index 50, so scrolling can go on past either end of the earlier window.
                infiniteScrollUpdater(view, id, currentInfiniteIndex(wheel), now)
                onChange(view)
            }
        })
        wheel.typeface = Typeface.DEFAULT
        wheel.visibility = View.VISIBLE
        wheel.setCyclic(false)
        wheel.textSize = 18f
        // Index 50 is the entry for start.
        wheel.currentItem = infiniteRangePreload
    }

    public fun setOptions(view: View, elementId: Int, values: List<String>, currentValue: Int) {
        val wheel = view.findByIdAndType<WheelView>(elementId)
        wheel.visibility = View.VISIBLE
        wheel.setCyclic(false)
        wheel.textSize = 18f
        wheel.adapter = ArrayWheelAdapter(values)
        wheel.currentItem = currentValue
        wheel.typeface = Typeface.DEFAULT
        wheel.setOnItemSelectedListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                onChange(view)
            }
        })
    }

    public abstract fun createView(): View
    public abstract fun updateValues(view: View, currentTime: DateData)
    public abstract fun getDateData(view: View): DateData

    interface DateTimePickerSetNewValue {
        fun setNewValue(newDate: DateData)
    }

    public open fun show(): AlertDialog {
        val builder = AlertDialog.Builder(context)

        val view = createView()
        // Fills the new view from originalValue before it is put in the dialog, so the wheels open
        // at the starting date.
        updateValues(view, originalValue)

        builder.setPositiveButton(okText) { _, _ ->
            val result = getDateData(view)
            callback.setNewValue(result)
        }
        builder.setNegativeButton(cancelText) { _, _ -> }
        // The dialog is not cancelable, so it closes only through its two buttons.
        builder.setCancelable(false)
        builder.setView(view)

        val dialog = builder.show()
        DialogManager.registerNewDialog(dialog)
        // The button is looked up after builder.show(), because the dialog's buttons exist only
        // once it has been shown.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(AppColor.grey().toInt());

        return dialog
    }

    class InfiniteAdapter(val items: List<String>, val offset: Int) : ArrayWheelAdapter<String>(items)

}

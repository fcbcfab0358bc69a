/*
 * Comparator for sorting timetable values by duration, ascending; equal durations compare as 0.
 */
package nl.brileto.designtest.eiwidgets

import java.util.Comparator

// Orders values by their length (end - start)
class EiTimetableWidgetValuesToBlocksInlinedSortedByClosure<T>: Comparator<T> {
    /**
     * Both arguments are cast, so any element that is not a Value throws ClassCastException.
     */
    override fun compare(a: T, b: T): Int {
        val a1 = a as EiTimetableWidget.Value
        val b1 = b as EiTimetableWidget.Value
        return compareValues(a1.end - a1.start, b1.end - b1.start)
    }
}

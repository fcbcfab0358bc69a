/*
 * Holds a minute-precision calendar value as separate fields and converts it between fixed text
 * patterns, java.util.Date, Calendar and Joda DateTime. A type string ("date", "time" or
 * "datetime") picks the pattern in parseNullable and formatComputer, the compared fields in
 * isBefore and the style in formatHuman. Parsing goes from text to Date to parseDate, and each
 * outgoing conversion starts from getCalendar, so month stays zero-based in both directions.
 */
package nl.brileto.designtest.utilities

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import org.joda.time.DateTime

/**
 * Fields mirror Calendar: month is zero-based and hour runs 0 to 23, so "2020-03-05 14:07" becomes
 * day 5, month 2, year 2020, hour 14, minute 7.
 */
data class DateData(val day: Int, val month: Int, val year: Int, val hour: Int, val minute: Int) {

    companion object {

        fun parse(type: String, value: String): DateData {
            // Falls back to the current moment when the type is unknown or the text doesn't match,
            // so callers always get a value.
            return parseNullable(type, value) ?: parseDate(Date())
        }

        fun parseNullable(type: String, value: String): DateData? {
            val date = try {
                // For "time" only hours and minutes are parsed, so the date fields come out as
                // SimpleDateFormat's default day, 1 January 1970, in the default time zone.
                when (type) {
                    "date" -> SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(value)
                    "datetime" -> SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(value)
                    "time" -> SimpleDateFormat("HH:mm", Locale.US).parse(value)
                    else -> null
                }
            } catch (e: ParseException) {
                null
            }

            return if (date != null) parseDate(date) else null
        }

        fun parseDate(date: Date): DateData {
            val cal = Calendar.getInstance()
            cal.time = date
            return DateData(cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
        }
    }

    fun isBefore(cmp: DateData, type: String): Boolean {
        // Strict comparison, so equal values return false; "date" ignores the time fields, "time"
        // ignores the date fields, and any other type compares full instants.
        when (type) {
            "date" -> when {
                this.year < cmp.year -> return true
                this.year > cmp.year -> return false
                this.month < cmp.month -> return true
                this.month > cmp.month -> return false
                this.day < cmp.day -> return true
                this.day > cmp.day -> return false
                else -> return false
            }
            "time" -> when {
                this.hour < cmp.hour -> return true
                this.hour > cmp.hour -> return false
                this.minute < cmp.minute -> return true
                this.minute > cmp.minute -> return false
                else -> return false
            }
            else -> return this.ms() < cmp.ms()
        }
    }

    // IMPORTANT NOTICE: seconds and millis are not serialized, do not expect the same value when restoring!

    fun ms(): Long {
        return getCalendar().timeInMillis
    }

    fun getCalendar(): Calendar {
        // Starts from the current instant and overwrites only the five fields, so seconds and
        // milliseconds are whatever they are at call time.
        val cal = Calendar.getInstance(Locale.getDefault())
        cal.set(Calendar.DAY_OF_MONTH, day)
        cal.set(Calendar.MONTH, month)
        cal.set(Calendar.YEAR, year)
        cal.set(Calendar.HOUR_OF_DAY, hour)
        cal.set(Calendar.MINUTE, minute)
        return cal
    }


    fun formatHuman(type: String): String {
        val locale = Locale.getDefault()
        val calendar = getCalendar()
        return when (type) {
            "date" -> DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(calendar.time)
            "time" -> DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(calendar.time)
            else -> DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale).format(calendar.time)
        }
    }

    fun formatComputer(type: String): String {
        val locale = Locale("en")
        val calendar = getCalendar()
        return when (type) {
            "date" -> SimpleDateFormat("yyyy-MM-dd", locale).format(calendar.time)
            "datetime" -> SimpleDateFormat("yyyy-MM-dd HH:mm", locale).format(calendar.time)
            "time" -> SimpleDateFormat("HH:mm", locale).format(calendar.time)
            else -> SimpleDateFormat("yyyy-MM-dd HH:mm", locale).format(calendar.time)
        }
    }

    fun toJoda(): DateTime {
        return DateTime(toDate())
    }


    fun toDate(): Date? {
        return getCalendar().time
    }

}

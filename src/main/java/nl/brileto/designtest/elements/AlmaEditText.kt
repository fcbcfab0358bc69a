/*
 * An edit field that reformats its own text after each edit, using TextTypeFormatters keyed by the
 * format type and name given to setFormatType. It also records the parsed submit value. No
 * formatting happens until setFormatType installs its watcher, and each later call swaps that
 * watcher for a new one. The watcher finds the numeric span of the formatted text with
 * getRangeOfNumber, then posts setText and a cursor move so the change runs after the current text
 * callback. setSingleOnChangeListener keeps at most one caller-supplied watcher, separate from the
 * formatting one.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import kotlin.ranges.IntRange
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.TextTypeFormatters

open class AlmaEditText(context: Context?, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * Written only by setFormatType; empty until it is called.
     */
    var formatName : String
        private set
    var formatType  : String
        private set
    /**
     * Filled by the formatting watcher; stays empty until the first accepted edit.
     */
    var submitValue : String
        private set

    private var previousWatcher : TextWatcher? = null

    /**
     * Unregisters the watcher from the previous call before adding the new one, so repeated calls
     * never stack listeners.
     */
    fun setSingleOnChangeListener(watcher : TextWatcher) {
        previousWatcher?.let { removeTextChangedListener(previousWatcher) }
        addTextChangedListener(watcher)
        previousWatcher = watcher
    }

    var prefix_postfix_watcher : TextWatcher? = null
    init{
        formatName = ""
        formatType = ""
        submitValue = ""
    }

    fun setFormatType(formatName: String, formatType: String) {
        this.formatName = formatName
        this.formatType = formatType

        prefix_postfix_watcher?.let { removeTextChangedListener(prefix_postfix_watcher) }
        prefix_postfix_watcher = object : TextWatcher {
            // Last text this watcher processed; a callback whose text equals it is skipped, so the
            // same text is not reformatted twice.
            var ignoreRecursion : String = ""
            override fun onTextChanged(newTextContents: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val inputText = this@AlmaEditText.text.toString()
                val update = TextTypeFormatters().parseValue(formatType, inputText, formatName)
                // Text whose parsed submit value is "0.0" leaves both submitValue and the
                // displayed text unchanged.
                if (ignoreRecursion != inputText && update.submitValue != "0.0") {
                    ignoreRecursion = inputText
                    val oldCurPos = selectionStart
                    this@AlmaEditText.submitValue = update.submitValue
                    if(update.shouldChangeSelection) {
                        val range = getRangeOfNumber(update.formatted_string)
                        val rangeFrom = range.first
                        val rangeTo = range.second

                        if(update.postfix_sign.isNotBlank()){
                            // The sign is inserted right after the number, e.g. "12,50" with range
                            // (0,5) and "%" becomes "12,50%", and the cursor lands at 6, just past
                            // a one-character sign.
                            val string = update.formatted_string.substring(
                                0,
                                rangeTo
                            ) + update.postfix_sign + update.formatted_string.substring(
                                rangeTo
                            )
                            post {
                                setText(string)
                                setSelection(rangeTo + 1)
                            }
                        }
                        else {
                            val newValue : String = update.formatted_string
                            // Example: rangeFrom 2, rangeTo 6, old cursor 4 gives newCurPos 2, and
                            // the cursor then lands at max(2,6) = 6, the end of the number.
                            val newCurPos : Int = if(update.should_selectAll) rangeTo else Math.min(oldCurPos, rangeFrom)
                            post {
                                this@AlmaEditText.setText(newValue)
                                if (update.should_selectAll)
                                    setSelection(rangeFrom,newCurPos)
                                else
                                    setSelection(Math.max(newCurPos, rangeTo))
                            }
                        }
                    }
                }
            }
        }
        addTextChangedListener(prefix_postfix_watcher)
    }


    internal fun getRangeOfNumber(string: String): Pair<Int, Int> {
        // Search for decimal symbols, whitespace, or numbers in the string
        val regex = Regex("[\\d., ]+")
        // Returns the first run of digits, dots, commas or spaces, end exclusive; e.g. "EUR
        // 1.250,00" gives (3,12), leading space included. With no match, the whole string is used.
        val m: MatchResult = regex.find(string, 0) ?: return Pair(0, string.length)
        if (m.groups[0] == null)
            return Pair(0, string.length) // Highlight Whole String

        val range : IntRange = m.groups[0]?.range ?: return Pair(0, string.length)

        AlmaLog.d("FoundMatch ${range.first} -> ${range.last}")

        return Pair(range.first, range.last + 1) // plus 1 to compensate for last letter not being highlighted
    }


}

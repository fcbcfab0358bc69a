/*
 * Turns text typed into a field into a ReturnUpdate that holds display text and a value to submit,
 * with parseValue choosing the handling by format type. Currency input is reduced to digits and
 * separators, parsed, then formatted twice: once in the device locale for display and once in US
 * form for submitting. Percentage input gets a trailing percent sign, and any other type passes
 * through unchanged. A trailing separator that the formatting drops is returned separately in
 * postfix_sign.
 */
package nl.brileto.designtest.utilities

import java.math.RoundingMode
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.text.ParseException
import java.util.Currency
import java.util.Locale
import kotlin.math.min

import nl.brileto.designtest.extensions.saveTransformToDouble

class TextTypeFormatters {


    /**
     * Result of one parse: should_selectAll is set only by the currency path, for zero or blank
     * input, and shouldChangeSelection stays false for pass-through text.
     */
    data class ReturnUpdate(
        val formatted_string: String,
        val postfix_sign: String = "",
        val should_selectAll: Boolean = false,
        val shouldChangeSelection: Boolean = false,
        val submitValue: String
    )

    fun parseValue(
        formatType: String,
        newTextContents: CharSequence,
        formatName: String
    ): ReturnUpdate {


        /**
         * The type is compared in lower case, so "Currency" and "CURRENCY" both take the currency
         * path.
         */
        return when (formatType.toLowerCase()) {

            "currency" -> {
                parseCurrency(formatName, newTextContents)
            }

            "percentage" -> {
                parsePercentage(newTextContents)
            }


            else -> {
                ReturnUpdate(
                    formatted_string = newTextContents.toString(),
                    submitValue = newTextContents.toString()
                )
            }
        }


    }


    fun parseCurrency(
        formatName: String,
        chars: CharSequence
    ): ReturnUpdate {

        val symbol = DecimalFormatSymbols()
        val decimalSeparator = symbol.decimalSeparator

        val currency = Currency.getInstance(formatName)
        val currencyFormat = NumberFormat.getCurrencyInstance()
        val cleanFormat = NumberFormat.getInstance()
        var should_selectAllObj = false
        cleanFormat.isGroupingUsed = false
        cleanFormat.roundingMode = RoundingMode.DOWN


        currencyFormat.currency = currency
        currencyFormat.isGroupingUsed = false
        currencyFormat.roundingMode = RoundingMode.DOWN

        val submitFormat = NumberFormat.getInstance(Locale.US)
        submitFormat.isGroupingUsed = false
        submitFormat.roundingMode = RoundingMode.DOWN
        submitFormat.maximumFractionDigits = currencyFormat.maximumFractionDigits


        // Everything except digits, '+', ',' and '.' is removed, so currency symbols and spaces
        // never reach the parsers.
        val emv = Regex("[^\\d+,.]").replace(chars.toString(), "").trim()
        //both separators typed by the user are turned into the decimal separator of the current locale
        val preEditedChars = if (decimalSeparator == '.') {
            emv.replace(",", ".")
        } else {
            emv.replace(".", ",")
        }

        //show as many fraction digits as were typed, at most two
        val decimalPattern = Regex("([,. \\d]+)[,.]([\\d]+)")
        // For "12,345" in a locale using '.', the text becomes "12.345", group 2 is "345", and the
        // display shows min(3, 2) = 2 fraction digits; "12" does not match and shows none.
        val mathc = decimalPattern.matchEntire(preEditedChars)

        if (mathc?.groups?.get(2) != null) {
            val groupLength = mathc.groups[2]!!.value.length
            currencyFormat.minimumFractionDigits = min(groupLength, 2)
        } else {
            currencyFormat.minimumFractionDigits = 0
        }

        var postfixSeperator: String? = null
        var fString: String
        var submitString: String
        try {
            // RoundingMode.DOWN cuts extra digits instead of rounding them, so 12.345 submits as
            // "12.34" when the currency format allows two digits; blank text throws and goes to
            // the catch branch.
            val fNumber = cleanFormat.parse(preEditedChars)

            if (preEditedChars == "0" || preEditedChars.isBlank()) should_selectAllObj = true

            submitString = submitFormat.format(fNumber)
            fString = currencyFormat.format(fNumber)
        } catch (e: ParseException) {
            // Text that cannot be parsed falls back to saveTransformToDouble with a default of
            // 0.0, and its submit value comes from Double.toString instead of submitFormat.
            val backupNumber = preEditedChars.saveTransformToDouble(0.0)

            if (preEditedChars == "0" || preEditedChars.isBlank()) should_selectAllObj = true

            submitString = backupNumber.toString()
            fString = currencyFormat.format(backupNumber)
        }

        if (preEditedChars.lastOrNull() == '.' || preEditedChars.lastOrNull() == ',') {
            postfixSeperator = preEditedChars.lastOrNull().toString()
        }



        return ReturnUpdate(
            fString,
            should_selectAll = should_selectAllObj,
            shouldChangeSelection = true,
            submitValue = submitString,
            postfix_sign = postfixSeperator ?: ""
        )
    }

    fun parsePercentage(
        chars: CharSequence
    ): ReturnUpdate {
        val cleanString = Regex("[^\\d+,.]")
        val fString: String
        var postfixSeperator: String? = null

        val normalFormat = NumberFormat.getInstance()
        normalFormat.isGroupingUsed = false
        normalFormat.maximumFractionDigits = 6

        val emv = cleanString.replace(chars, "").trim()

        fString = if (emv.isNotBlank()) {
            val backupNumber = emv.saveTransformToDouble(0.0)
            normalFormat.format(backupNumber) + "%"
        } else {
            ""
        }

        if (emv.lastOrNull() == '.' || emv.lastOrNull() == ',') {
            postfixSeperator = emv.lastOrNull().toString()
        }



        return ReturnUpdate(
            fString,
            should_selectAll = false,
            shouldChangeSelection = true,
            submitValue = (emv.saveTransformToDouble(0.0)).toString(),
            postfix_sign = postfixSeperator ?: ""
        )
    }



}

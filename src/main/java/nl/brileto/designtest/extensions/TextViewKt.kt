/*
 * Extension functions for TextView that render values, markdown and HTML, style buttons and
 * widgets, and attach text-change listeners. setValueTextHolder picks how to render a value from
 * its format type. setMarkdown splits asterisk markup into styled tokens, merges adjacent tokens
 * of the same style, and applies one StyleSpan per run. setHtml parses HTML and sends link clicks
 * to the widget. The listener helpers wrap TextWatcher; the debounce variant keeps a Timer per
 * registration that each edit cancels and replaces.
 */
package nl.brileto.designtest.extensions

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.text.Editable
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView

import java.text.NumberFormat
import java.util.Currency
import java.util.Timer
import java.util.TimerTask

import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.CustomLinkMovementMethod
import nl.brileto.designtest.support.TouchTextView
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.WidgetStyle

/**
 * The text is first set red and stays red only when currency formatting throws, because every
 * other branch sets text_color or its lighter variant. format_type is compared without regard to
 * case, but keyboard_type must match "password" exactly.
 */
fun TextView.setValueTextHolder(value: String, format_type: String, format_name: String, keyboard_type: String, text_color: AppColor) {

    // Zet terug naar rood
    this.setTextColor(Color.RED)

    /**
     * formatType === percentage
     */
    if (format_type.toLowerCase() == "percentage") {
        // The value is not checked, so "12.5" shows as "12.5%" and so does any other string.
        this.text = "$value%"
        this.setTextColor(text_color.toInt())
    } /**
     * formatType === currency
     */
    else if (format_type.toLowerCase() == "currency") {

        try {
            // An unknown currency code or an unparsable number throws and falls to the catch,
            // which shows the raw value, still in red.
            val currencyInstance = Currency.getInstance(format_name)
            // Commas become dots, so "3,50" parses as 3.5, but "1.234,50" becomes "1.234.50",
            // fails, and shows unformatted.
            val doubleValue = value.replace(",", ".").toDouble()

            // Format currency
            val formatter = NumberFormat.getCurrencyInstance()
            // The formatter comes from the default locale, so separators and symbol placement
            // follow the device; only the currency is replaced.
            formatter.currency = currencyInstance
            this.text = formatter.format(doubleValue)
            this.setTextColor(text_color.toInt())

        } catch (e: Exception) { this.text = value }

    } /**
     * text
     */
    else {

        // Text made only of whitespace also counts as blank and shows "---". In password mode each
        // character becomes a bullet, but Regex(".") skips line terminators, so newlines stay
        // visible.
        if (value.isNotBlank()) {

            // Maak volledig dicht indien een wachtwoord
            this.text = if (keyboard_type == "password") value.replace(Regex("."), "•") else value


            // Zet tekst weer in de tekstkleur
            this.setTextColor(text_color.toInt())

        } else {

            // Zet tekst in een lichtere tekstkleur
            this.text = "---"
            this.setTextColor(text_color.lighten(50).toInt())
        }
    }
}

fun TextView.applyButtonStyle(foregroundColor: Int, backgroundColor: Int) {

    // Zet tekst kleur
    setTextColor(foregroundColor)

    // Zet achtergrond kleur
    val transparentColor = 4278190080.toInt() and backgroundColor
    // 4278190080.toInt() is the 0xFF000000 mask, which keeps only the alpha byte; shifting right
    // by one halves it. For example, alpha 0xFF gives 0x7F800000, which the mask cuts to
    // 0x7F000000.
    val lighterTransparency = 4278190080.toInt() and (transparentColor ushr 1)
    val lighterColor = 0xFFFFFF and backgroundColor

    // Zet specifieke verschillende stijlen
    val stateDrawable = StateListDrawable()
    // StateListDrawable uses the first entry that matches, so the pressed entry must come before
    // the not-selected one. A view that is selected but not pressed matches neither entry.
    stateDrawable.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(lighterTransparency + lighterColor))
    stateDrawable.addState(intArrayOf(-android.R.attr.state_selected), ColorDrawable(backgroundColor))
    background = stateDrawable
}

fun TextView.applyButtonIcon(name: String, color: Int) {
    // Below API 17 no icon is set. Above it, the icon goes on the start side, which moves to the
    // right in right-to-left layouts.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
                IconFactory.getDrawable(
                        context,
                        name,
                        30,
                        AppColor(color)
                ),
                null,
                null,
                null)
    }
}

// Tekst
fun TextView.setMarkdown(oldstr: String, widget: Widget, context: Context) {

    // Each token holds a run of plain text and its style; the style's value becomes the StyleSpan
    // style.
    data class Token(val text: String, val type: TypeHighlight)

    val output = mutableListOf<Token>()

    var isBold = false
    var isItalic = false

    val getType: () -> TypeHighlight = {
        when {
            isBold && isItalic -> TypeHighlight.BOLD_ITALIC
            isBold -> TypeHighlight.BOLD
            isItalic -> TypeHighlight.ITALIC
            else -> TypeHighlight.NONE
        }
    }

    // A backslash followed by one of these characters gives that character alone. Before any other
    // character the backslash is kept, and a backslash at the very end is dropped.
    val list = listOf(".",  "-", "*", "\\")

    var isEscaping = false
    var countUnderlines = 0

    // Asterisks are counted, not output. A run acts at the next character that is not escaped: 1
    // toggles italic, 2 bold, 3 both, and 4 or more appear as literal asterisks. For example, "a
    // **b** c" gives "a " plain, "b" bold and " c" plain. Asterisks at the end of the string are
    // dropped.
    oldstr.forEachIndexed { _, it ->

        val current = it.toString()

        // This branch returns before the count is reset, so asterisks that came just before a
        // backslash still act at the next character after the escaped one.
        if (isEscaping) {
            if (list.contains(current)) {
                output.add(Token(current, getType()))
            } else {
                output.add(Token("\\" + current, getType()))
            }
            isEscaping = false
            return@forEachIndexed
        }

        if (current == "\\") {
            isEscaping = true
            return@forEachIndexed
        }

        if (current == "*") {
            countUnderlines += 1
            return@forEachIndexed
        }

        if (current == "\n") {
            // Een nieuwe regel beëindigt de opmaak; openstaande sterretjes vervallen
            isBold = false
            isItalic = false
            output.add(Token(current, getType()))
            isEscaping = false
        } else {
            if (countUnderlines == 1) {
                isItalic = isItalic.not()
            } else if (countUnderlines == 2) {
                isBold = isBold.not()
            } else if (countUnderlines == 3) {
                isBold = isBold.not()
                isItalic = isItalic.not()
            } else if (countUnderlines > 3) {
                output.add(Token("*".repeat(countUnderlines), getType()))
            }
            output.add(Token(current, getType()))
        }

        countUnderlines = 0
    }

    // Neighbouring tokens with the same style are joined into one run. The starting empty plain
    // token is added first, so empty input gives a single empty run.
    var mergedOutput = mutableListOf<Token>()
    var currentToken = Token("", TypeHighlight.NONE)

    output.forEach {

        if (currentToken.type == it.type) {
            currentToken = Token(currentToken.text + it.text, currentToken.type)

        } else {
            mergedOutput.add(currentToken)
            currentToken = it
        }
    }

    mergedOutput.add(currentToken)

    val outputText = mergedOutput.map { it.text }.joinToString("")

    AlmaLog.d("Output string: $outputText")

    // Text
    val spannable = SpannableString(outputText)

    // outputText joins these same runs in the same order, so advancing by each run's length lines
    // every span up with its text.
    var currIdx = 0

    mergedOutput.forEach {
        spannable.setSpan(StyleSpan(it.type.value), currIdx, currIdx + it.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        currIdx += it.text.length
    }

    text = spannable
}

fun TextView.setHtml(html: String, widget: Widget) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // From API 24 the compact mode is used, which puts single line breaks between block
        // elements; older versions use the legacy parser.
        text = Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
    } else {
        text = Html.fromHtml(html)
    }

    val customMovementMethod = CustomLinkMovementMethod()
    customMovementMethod.setOnLinkClick(object : CustomLinkMovementMethod.OnLinkClick {

        // Every link URL goes through Link.applyString to widget.openLink, and the click is
        // reported as handled.
        override fun onClick(url: String): Boolean {
            widget.openLink(Link.applyString(url))
            return true
        }
    })
    movementMethod = customMovementMethod
}

fun TextView.setTextOrHide(text: String) {
    if (text.isNotBlank()) {
        this.text = text
        visibility = View.VISIBLE
    } else {
        // Hiding does not clear the earlier text, so it comes back if the view is made visible
        // again.
        visibility = View.GONE
    }
}

fun TextView.setOnAfterTextChanged(call: (Editable) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            s?.let { call(it) }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    })
}

fun TextView.setOnTextChanged(call: (s: CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {}
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            call(s, start, before, count)
        }
    })
}

fun TextView.setOnAfterTextChangedDebounce(call: (Editable) -> Unit, delay: Long = 200) {

    var timer: Timer? = null

    addTextChangedListener(object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            s?.let {
                // For each edit, onTextChanged runs before afterTextChanged. It cancels the timer
                // still pending, so call runs only after delay milliseconds with no further edits.
                // The task runs on the Timer thread, and post moves call onto the view's UI
                // thread. The Editable is live, so call sees its content at the moment it runs.
                timer = Timer()
                timer?.schedule(object : TimerTask() {
                    override fun run() {
                        this@setOnAfterTextChangedDebounce.post { call(it) }
                    }
                }, delay)
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            timer?.cancel()
        }
    })
}

/**
 * @Descrption: Format text as either plaintext or linkable text
 */
fun TextView.createLinkableText(text: String, is_link_text: Boolean = true, linkColor: AppColor) {
    if (is_link_text) {
        val spannable = SpannableString(text)
        this.autoLinkMask = if (is_link_text) Linkify.ALL else 0
        this.setOnTouchListener(TouchTextView(spannable))
        this.setLinkTextColor(linkColor.toInt())
        this.text = spannable
    } else {
        this.text = text
    }
}

fun TextView.setWidgetStyle(style: WidgetStyle) {
    if (style.background_color != null) {
        this.setAppColor(style.background_color)
    }
    if (style.text_color != null) {
        this.setAppTextColor(style.text_color)
    }
    // Any non-null font_appearance resets the typeface to normal, whatever its value.
    if (style.font_appearance != null) {
        this.setTypeface(null, Typeface.NORMAL)
    }
    if (style.max_lines != null) {
        this.maxLines = style.max_lines
    }
    if (style.font_size != null) {
        // The one-argument setTextSize reads the size in sp.
        this.setTextSize(style.font_size.toFloat())
    }
    if (style.text_alignment != null) {
        // text_alignment is used directly as gravity flags.
        this.gravity = style.text_alignment
    }
}

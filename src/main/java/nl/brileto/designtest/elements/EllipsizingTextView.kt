/*
 * Cuts text at a word boundary so it fits within maxLines and adds "...". Changing the text from
 * outside or calling setMaxLines marks the view dirty. The next onDraw then lays out the saved
 * full text with StaticLayout, writes back the shortened version (through setMarkdown when a
 * Widget is set) and tells the listener whether the text was cut. The programmaticChange flag
 * stops that write-back from replacing the saved full text.
 */
package nl.brileto.designtest.elements

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.StaticLayout
import android.text.TextUtils
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import nl.brileto.designtest.extensions.setMarkdown
import nl.brileto.designtest.structure.Widget

/**
 * Text view that cuts its text at the last word that fits within the maximum
 * number of lines and appends an ellipsis.
 */
class EllipsizingTextView : AppCompatTextView {

    private var ellipsizeListeners: EllipsizeListener? = null
    private var isChanged = false

    private var programmaticChange = false
    private var fullText = ""
    private var useMarkdown: Widget? = null

    /**
     * A value of -1 means there is no line limit, and resetText then leaves the text whole.
     */
    private var maxLines = -1
    private var lineAdditionalVerticalPadding = 0F
    private var customLineSpacingMultiplier = 1F
    val ELLIPSIS = "..."

    init {
        this.maxLines = super.getMaxLines()
        fullText = text.toString()
        isChanged = true
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    interface EllipsizeListener {
        fun ellipsizeStateChanged(ellipsized: Boolean)
    }

    fun setEllipsizeListener(listener: EllipsizeListener) {
        this.ellipsizeListeners = listener
    }

    override fun setMaxLines(maxlines: Int) {
        super.setMaxLines(maxlines)
        this.maxLines = maxlines
        isChanged = true
    }

    override fun getMaxLines(): Int {
        return maxLines
    }

    /**
     * The values are kept so the measuring StaticLayout uses the same spacing as the drawn text;
     * otherwise the two line counts could differ.
     */
    override fun setLineSpacing(add: Float, mult: Float) {
        this.lineAdditionalVerticalPadding = add
        this.customLineSpacingMultiplier = mult
        super.setLineSpacing(add, mult)
    }

    override fun setEllipsize(where: TextUtils.TruncateAt) {
        // Ellipsize settings are not respected
    }


    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        super.onTextChanged(text, start, before, after)

        // Text set by resetText itself is skipped here, so fullText always stays the untruncated
        // source.
        if (!programmaticChange) {
            fullText = text.toString()
            isChanged = true
        }
    }

    override fun onDraw(canvas: Canvas) {
        if(isChanged) {
            // This turns off the platform's own ellipsizing so only the word-based cut applies;
            // callers cannot turn it back on because setEllipsize here does nothing.
            super.setEllipsize(null)
            resetText()
        }
        super.onDraw(canvas)
    }

    public fun useMarkdown(widget: Widget) {
        useMarkdown = widget
    }

    private fun resetText() {
        val maxLines = this.maxLines
        var workingText = fullText
        var ellipsized = false
        if (maxLines != -1) {
            val layout = createWorkingLayout(workingText)
            if (layout.lineCount > maxLines) {
                // For example, with maxLines 2 and three laid-out lines, the text up to the end of
                // line index 1 is kept, then characters at or below a space are trimmed from both
                // ends.
                workingText = fullText.substring(0, layout.getLineEnd(maxLines - 1))
                workingText = workingText.trim { it <= ' ' }
                // Each round drops the last word until the text plus the ellipsis fits; if no
                // space is left, the loop stops and the ellipsis is added anyway.
                while (createWorkingLayout("$workingText$ELLIPSIS").lineCount > maxLines) {
                    val lastSpace = workingText.lastIndexOf(' ')
                    if (lastSpace == -1)
                        break
                    workingText = workingText.substring(0, lastSpace)
                }
                workingText = "$workingText$ELLIPSIS"
                ellipsized = true
            }
        }

        // When nothing changed, the set is skipped, which avoids another onTextChanged and redraw.
        if (workingText != text) {
            programmaticChange = true
            try {
                if(useMarkdown != null) {
                    setMarkdown(workingText, useMarkdown!!, context)
                } else
                    text = workingText
            } finally {
                programmaticChange = false
            }
        }
        isChanged = false

        // The listener is called on every recompute, not only when the ellipsized state flips.
        ellipsizeListeners?.ellipsizeStateChanged(ellipsized)
    }

    private fun createWorkingLayout(workingText: String): Layout {

        // The width is the content width, so this only gives real line counts once the view has
        // been laid out, which onDraw ensures.
        return StaticLayout(
            workingText, paint,
            width - paddingLeft - paddingRight,
            Layout.Alignment.ALIGN_NORMAL, customLineSpacingMultiplier,
            lineAdditionalVerticalPadding, false
        )
    }
}

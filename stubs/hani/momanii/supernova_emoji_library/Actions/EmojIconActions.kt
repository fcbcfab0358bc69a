// Stands in for SuperNova-Emoji's EmojIconActions (hani.momanii.supernova_emoji_library.Actions.EmojIconActions): ShowEmojIcon()
// makes the icon toggle a popup of emoji that are typed into the edit text; closeEmojIcon() closes the popup.
package hani.momanii.supernova_emoji_library.Actions

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.PopupWindow
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText

class EmojIconActions(private val context: Context?, private val rootView: View, private val editText: EmojiconEditText, private val emojiButton: ImageView) {

    private var popup: PopupWindow? = null

    fun ShowEmojIcon() {
        emojiButton.setOnClickListener {
            if (popup?.isShowing == true) closeEmojIcon() else openPopup()
        }
    }

    fun closeEmojIcon() {
        popup?.dismiss()
        popup = null
    }

    private fun openPopup() {
        val ctx = context ?: rootView.context
        val grid = GridView(ctx).apply {
            numColumns = 8
            adapter = ArrayAdapter(ctx, android.R.layout.simple_list_item_1, EMOJI)
            setOnItemClickListener { _, _, position, _ ->
                val start = maxOf(editText.selectionStart, 0)
                val end = maxOf(editText.selectionEnd, 0)
                editText.text.replace(minOf(start, end), maxOf(start, end), EMOJI[position])
            }
        }
        val height = (rootView.resources.displayMetrics.density * 250).toInt()
        popup = PopupWindow(grid, ViewGroup.LayoutParams.MATCH_PARENT, height, false).also {
            it.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)
        }
    }

    companion object {
        private val EMOJI: List<String> = listOf(
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609, 0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E,
            0x1F618, 0x1F61C, 0x1F622, 0x1F62D, 0x1F620, 0x1F621, 0x1F631, 0x1F633, 0x1F914, 0x1F644, 0x1F64F, 0x1F44D,
            0x1F44E, 0x1F44F, 0x1F44B, 0x1F4AA, 0x2764, 0x1F494, 0x1F389, 0x1F525, 0x2B50, 0x1F31F, 0x2600, 0x1F308
        ).map { String(Character.toChars(it)) }
    }
}

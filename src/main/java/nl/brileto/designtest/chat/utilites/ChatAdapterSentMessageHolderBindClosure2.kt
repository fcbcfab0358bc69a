/*
 * Long-press handler for a sent message that copies its content to the system clipboard and
 * confirms this with a short toast.
 */
package nl.brileto.designtest.chat.utilites

import android.content.Context
import android.text.ClipboardManager
import android.view.View
import android.widget.Toast

import nl.brileto.designtest.chat.models.ChatMessage

class ChatAdapterSentMessageHolderBindClosure2(val holder: ChatAdapter.SentMessageHolder,
        private val message: ChatMessage) : View.OnLongClickListener {

    override fun onLongClick(view: View): Boolean {
        val clipboard = holder.messageText.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.text = message.content

        Toast.makeText(holder.messageText.context, "Copied to clipboard",  Toast.LENGTH_SHORT).show()
        // Returning true marks the long press as consumed, so no ordinary click fires after it.
        return true
    }
}

/*
 * Click handler bound to a sent message's view that asks the holder's adapter to open the image
 * viewer for that message.
 */
package nl.brileto.designtest.chat.utilites

import android.view.View

import nl.brileto.designtest.chat.models.ChatMessage

class ChatAdapterSentMessageHolderBindClosure(val holder: ChatAdapter.SentMessageHolder,
        val message: ChatMessage) : View.OnClickListener {

    override fun onClick(view: View) {
        holder.adapter.openImageViewer(message)
    }
}

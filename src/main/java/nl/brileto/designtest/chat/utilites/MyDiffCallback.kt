/*
 * Tells DiffUtil how an old and a new list of chat messages differ, so a RecyclerView adapter can
 * apply only the changed rows.
 */
package nl.brileto.designtest.chat.utilites

import androidx.recyclerview.widget.DiffUtil

import nl.brileto.designtest.chat.models.ChatMessage

internal class MyDiffCallback(internal var newPersons: List<ChatMessage>, internal var oldPersons: List<ChatMessage>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldPersons.size
    }

    override fun getNewListSize(): Int {
        return newPersons.size
    }

    /**
     * Both checks use ChatMessage equality, so a message that is not equal to its old version is
     * reported as removed and inserted, never as changed in place.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldPersons[oldItemPosition] == newPersons[newItemPosition]
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return (oldPersons[oldItemPosition] == newPersons[newItemPosition])
    }
}

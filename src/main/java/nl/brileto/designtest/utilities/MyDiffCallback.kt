/*
 * Lets DiffUtil compare two widget lists for a list update, judging widgets by contentHash alone.
 * The constructor takes the new list first and the old list second.
 */
package nl.brileto.designtest.utilities

import androidx.recyclerview.widget.DiffUtil

import nl.brileto.designtest.structure.Widget

class MyDiffCallback internal constructor(internal var newPersons: List<Widget>, internal var oldPersons: List<Widget>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int {
        return oldPersons.size
    }

    override fun getNewListSize(): Int {
        return newPersons.size
    }

    /**
     * Both checks compare contentHash, so a widget whose hash changes counts as removed and
     * reinserted, not as changed in place.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldPersons[oldItemPosition].contentHash == newPersons[newItemPosition].contentHash
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldPersons[oldItemPosition].contentHash == newPersons[newItemPosition].contentHash
    }
}

/*
 * Provides a letter header row for the flexible adapter list. Filtering keeps the header when its
 * letter contains the search text. Equality and hashing go by the letter alone. Binding writes
 * that letter into the headername view.
 */
package nl.brileto.designtest.contactpicker

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import nl.brileto.designtest.R

class ContactHeader(val letter: String) : ContactAbstractItem(), IFilterable<String> {
    override fun filter(constraint: String?): Boolean {
        // A null constraint keeps the header, and matching ignores case, so letter "A" passes "a"
        // but fails "an".
        return constraint?.let { letter.contains(it,true) } ?: true
    }

    override fun equals(other: Any?): Boolean {
        if(other is ContactHeader){
            return(letter == other.letter)
        }
        return false
    }

    /**
     * Hashes only the letter, matching what equals compares.
     */
    override fun hashCode(): Int {
        return letter.hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_contact_picker_header
    }

    override fun createViewHolder(view: View?,  adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): MyViewHolder {
        // Both arguments must be non-null, since the !! throws otherwise.
        return MyViewHolder(view!!, adapter!!)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: MyViewHolder?, position: Int, payloads: MutableList<Any>?){
        holder?.let {
            it.view.findViewById<TextView>(R.id.headername).text = letter
        }
    }
}

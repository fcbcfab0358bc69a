/*
 * FlexibleAdapter view holder that keeps its item view as a public property.
 */
package nl.brileto.designtest.contactpicker

import android.view.View
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.viewholders.FlexibleViewHolder

class MyViewHolder(val view: View, adapter: FlexibleAdapter<out IFlexible<*>>?) :
    FlexibleViewHolder(view, adapter) {

}

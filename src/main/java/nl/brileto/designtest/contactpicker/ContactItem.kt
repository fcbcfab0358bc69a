/*
 * Renders one contact as a selectable list row and reports taps back to the picker activity.
 * Binding fills in the name and image and draws two circular backgrounds for the checkmark. It
 * also sets the inner mark's rotation from contact.selected. A click flips that flag on the shared
 * Contact, calls selectItem, and then animates the mark.
 */
package nl.brileto.designtest.contactpicker

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.utilities.AppColor
import org.jetbrains.anko.backgroundDrawable

class ContactItem (val contact: Contact, val contact_pickerActivity: ContactPickerActivity): ContactAbstractItem(), IFilterable<String> {
    override fun filter(constraint: String?): Boolean {
        // This is a case-insensitive substring match on the name, so "ann" matches "Joanne"; a
        // null constraint keeps the item.
        return constraint?.let { contact.name.contains(it,true) } ?: true
    }

    /**
     * Equality and hash follow the Contact data class, so they include its selected flag and
     * change when a tap toggles it.
     */
    override fun equals(other: Any?): Boolean {
        if(other is ContactItem){
            return contact == other.contact
        }
        return false
    }

    override fun hashCode(): Int {
        return contact.hashCode()
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_contact_picker_contact
    }

    override fun createViewHolder(view: View?,  adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?): MyViewHolder {
        return MyViewHolder(view!!, adapter!!)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?, holder: MyViewHolder?, position: Int, payloads: MutableList<Any>?) {
        holder?.let{ myHolder ->
            myHolder.view.findViewById<TextView>(R.id.name).text = contact.name
            // A null, empty or blank thumb falls back to the placeholder drawable.
            if (contact.thumb?.isNotBlank() == true) myHolder.view.findViewById<ImageHolder>(R.id.imageView).setImage(contact.thumb)
            else myHolder.view.findViewById<ImageHolder>(R.id.imageView).setImageResource( R.drawable.placeholder)

            // Syncs the mark's rotation to contact.selected, since the holder may have been reused
            // from another row.
            animateCheckbox(myHolder, 0)
            val markStrokeDrawable = GradientDrawable()
            markStrokeDrawable.shape = GradientDrawable.OVAL
            // The outer ring has no fill and a 4px grey stroke.
            markStrokeDrawable.setStroke(4, AppColor.classi_grey.toInt())
            val markStrokeFrame = myHolder.view.findViewById<FrameLayout>(R.id.checkmark_holder)
            markStrokeFrame.backgroundDrawable = markStrokeDrawable

            val markDrawable = GradientDrawable()
            markDrawable.shape = GradientDrawable.OVAL
            markDrawable.setStroke(4, AppColor.classi_grey.toInt())
            // The inner mark is the same ring filled green, and it is the view rotated in and out.
            markDrawable.setColor( AppColor.classi_green.toInt())
            val markFrame = myHolder.view.findViewById<FrameLayout>(R.id.checkmark_mark_holder)
            markFrame.backgroundDrawable = markDrawable
            animateCheckbox(myHolder, 0)
            myHolder.view.setRipple(AppColor.transparent(), AppColor.black())
            myHolder.view.findViewById<ImageHolder>(R.id.checkmark).setIcon("md-check", 10, AppColor.white())

            // Each bind replaces the listener, and the closure captures this item's contact and
            // the current holder.
            myHolder.view.setOnClickListener {
                // Toggles the shared Contact first, so selectItem and the animation both see the
                // new state.
                contact.selected = !contact.selected
                contact_pickerActivity.selectItem(contact, contact.selected)
                // -1 is non-positive, so the flip runs at the animator's default duration.
                animateCheckbox(myHolder, -1)
            }
        }
    }

    // Flips the checkmark into view when selected and out of view otherwise; a non-positive duration keeps the default
    private fun animateCheckbox(holder: MyViewHolder, duration: Long) {
        val animSet: AnimatorSet
        if(contact.selected ){
            // 0° on both axes shows the mark flat, facing the viewer.
            val o1 =  ObjectAnimator.ofFloat(holder.view.findViewById(R.id.checkmark_mark_holder) as FrameLayout, "rotationX", 0.0f)
            val o2 = ObjectAnimator.ofFloat(holder.view.findViewById(R.id.checkmark_mark_holder) as FrameLayout, "rotationY", 0.0f)
            animSet = AnimatorSet().apply {playTogether(o1, o2)}
        }
        else {
            // 90° on both axes turns the mark edge-on, hiding it.
            val o1 = ObjectAnimator.ofFloat(holder.view.findViewById(R.id.checkmark_mark_holder) as FrameLayout, "rotationX", 90.0f)
            val o2 = ObjectAnimator.ofFloat(holder.view.findViewById(R.id.checkmark_mark_holder) as FrameLayout, "rotationY", 90.0f)
            animSet = AnimatorSet().apply {playTogether(o1, o2)}
        }
        if(duration >0)  animSet.setDuration(duration)
        // Animates from the view's current rotation, so a repeated call for the same state changes
        // nothing visible.
        animSet.start()
    }
}

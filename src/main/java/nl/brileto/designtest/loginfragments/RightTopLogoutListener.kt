/*
 * Opens a drop-down menu anchored at the userlogin view with a single "Logout" item whose
 * selection is handled by RightTopLogoutCallback for the given fragment. Each click builds and
 * shows a new popup.
 */
package nl.brileto.designtest.loginfragments

import android.view.View

import com.shehabic.droppy.DroppyMenuItem
import com.shehabic.droppy.DroppyMenuPopup

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder

class RightTopLogoutListener(private val fragment: EventInsightContainerFragment, val layout: View): View.OnClickListener {
    override fun onClick(view: View) {
        val builder = DroppyMenuPopup.Builder(fragment.activity,  layout.findViewById<ImageHolder>(R.id.userlogin))
        builder.addMenuItem(DroppyMenuItem("Logout"))
        builder.setOnClick(RightTopLogoutCallback(fragment))
        builder.build().show()
    }

}

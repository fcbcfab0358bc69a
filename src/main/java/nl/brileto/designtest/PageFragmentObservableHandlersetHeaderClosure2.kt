package nl.brileto.designtest

import android.app.Activity
import android.view.Gravity
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import nl.brileto.designtest.callbacks.AlmanCallback

/**
 * Header callback that opens the start-edge drawer with animation, whatever view triggered it.
 */
class PageFragmentObservableHandlersetHeaderClosure2(val activity: Activity): AlmanCallback<View> {
    override fun onAction(value: View) {
        this.activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START, true)
    }
}

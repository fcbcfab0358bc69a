package nl.brileto.designtest

import android.app.Activity
import android.view.View
import nl.brileto.designtest.callbacks.AlmanCallback

/**
 * Header callback that treats a view action as a back press on the captured activity.
 */
class PageFragmentObservableHandlersetHeaderClosure(val activity: Activity): AlmanCallback<View> {
        override fun onAction(value: View) {
            this.activity.onBackPressed()
        }
    }

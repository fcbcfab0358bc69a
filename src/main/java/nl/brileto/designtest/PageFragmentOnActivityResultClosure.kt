/*
 * Holds an activity result's request code, result code and intent, and forwards them with the
 * supplied Activity to ImageUploadPubSub.handleAfterPickStartCrop; the View is unused.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.view.View
import nl.brileto.designtest.utilities.ImageUploadPubSub

class PageFragmentOnActivityResultClosure(private val requestCode: Int, private val resultCode: Int, private val data: Intent?) : (Activity, View) -> Unit {
    override fun invoke(activity: Activity, currentView: View) {
        ImageUploadPubSub.handleAfterPickStartCrop(requestCode, resultCode, data, activity)
    }

}

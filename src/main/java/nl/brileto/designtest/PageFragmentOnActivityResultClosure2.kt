/*
 * Holds a result intent and result code and, once invoked with an Activity, passes them to
 * ImageUploadPubSub.postCropImageUpload; the View is ignored.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.Intent
import android.view.View
import nl.brileto.designtest.utilities.ImageUploadPubSub

class PageFragmentOnActivityResultClosure2(private val data: Intent?, private val resultCode: Int) : (Activity, View) -> Unit{
    override fun invoke(activity: Activity, currentView: View) {
        ImageUploadPubSub.postCropImageUpload(data, resultCode, activity)
    }

}

// Stands in for FinestWebView (com.thefinestartist.finestwebview.FinestWebView): Builder(activity).show(url) opens the URL in
// FinestWebViewActivity, an in-app WebView screen (declare it in the manifest).
package com.thefinestartist.finestwebview

import android.app.Activity
import android.content.Intent

class FinestWebView {
    class Builder(private val activity: Activity) {
        fun show(url: String) {
            activity.startActivity(Intent(activity, FinestWebViewActivity::class.java).putExtra(FinestWebViewActivity.EXTRA_URL, url))
        }
    }
}

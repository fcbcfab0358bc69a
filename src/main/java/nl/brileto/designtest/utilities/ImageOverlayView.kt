package nl.brileto.designtest.utilities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.convertDpToPixel

/**
 * Overlay shown on top of the fullscreen image gallery: a description at the bottom and
 * a share button that shares the url of the image on screen.
 */
class ImageOverlayView(context: Context) : RelativeLayout(context) {

    private val descriptionView = TextView(context)
    private val shareButton = Button(context)
    private var shareUrl: String = ""

    init {
        val padding = context.convertDpToPixel(16f)

        val bottomBar = LinearLayout(context)
        bottomBar.orientation = LinearLayout.HORIZONTAL
        bottomBar.gravity = Gravity.CENTER_VERTICAL
        bottomBar.setBackgroundColor(Color.argb(128, 0, 0, 0))
        bottomBar.setPadding(padding, padding, padding, padding)

        descriptionView.setTextColor(Color.WHITE)
        bottomBar.addView(descriptionView, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        shareButton.text = Translations.getString(context, R.string.app_share)
        shareButton.visibility = View.GONE
        shareButton.setOnClickListener { share() }
        bottomBar.addView(shareButton, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))

        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.addRule(ALIGN_PARENT_BOTTOM)
        addView(bottomBar, params)
    }

    fun setDescription(description: String) {
        descriptionView.text = description
        descriptionView.visibility = if (description.isBlank()) View.INVISIBLE else View.VISIBLE
    }

    fun setShareURL(url: String) {
        shareUrl = url
        shareButton.visibility = if (url.isBlank()) View.GONE else View.VISIBLE
    }

    private fun share() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl)
        context.startActivity(Intent.createChooser(intent, Translations.getString(context, R.string.app_share)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/*
 * Plays the video whose address comes in the launching intent's "url" extra, inside the layout's
 * VideoView with standard media controls. onCreate applies the locale override, inflates the
 * layout, shows a buffering dialog and only then binds two listeners: onPrepared closes the dialog
 * and starts playback, while onError logs the codes, shows an alert and closes the dialog. Any
 * exception during this setup is logged and not rethrown. onDestroy stops playback if the view is
 * still playing.
 */
package nl.brileto.designtest.activities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.MediaController
import android.widget.VideoView
import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.LocaleOverrule

/**
 * Video player
 */
class VideoActivity : BaseActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
        // Runs ahead of super.onCreate and setContentView, so it happens before the layout is
        // inflated.
        LocaleOverrule.setLocale(this)
        try {

			// Built before the layout exists but anchored to the VideoView only after
			// setContentView.
			val mediaController = MediaController(this)

            super.onCreate(savedInstanceState)

            setContentView(R.layout.video_view)

			// Prepare the loading dialog box
			val activity = this
			// Cannot be cancelled by the user, so it stays up until onPrepared or onError
			// dismisses it.
			val pDialog = ProgressDialog(this)
			pDialog.setTitle("Video is loading")
			pDialog.setMessage("Buffering...")
			pDialog.isIndeterminate = false
			pDialog.setCancelable(false)
			pDialog.show()

			mediaController.setAnchorView(findViewById<VideoView>(R.id.VideoView))
			this.findViewById<VideoView>(R.id.VideoView).setMediaController(mediaController)
			// Yields null when the extra is absent.
			val videoSource = intent.getStringExtra("url")

			val video = Uri.parse(videoSource)
			this.findViewById<VideoView>(R.id.VideoView).setVideoURI(video)
			this.findViewById<VideoView>(R.id.VideoView).requestFocus()

			// Bind on Error Event Listener
			this.findViewById<VideoView>(R.id.VideoView).setOnErrorListener(object : MediaPlayer.OnErrorListener {
				override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
					AlmaLog.d("Brileto ERRRROROR " + what + " -- " + extra + " -- " + intent.getStringExtra("url"))
					AlmaLog.e(Exception("Video Load ERROR "  + what + " -- " + extra))
					val altBuilder = AlertDialog.Builder(activity)

					altBuilder.setTitle("Fout")

                    if (Build.VERSION.SDK_INT > 17) {

                        // The extra code picks the text, e.g. MEDIA_ERROR_TIMED_OUT gives the
                        // slow-connection message and any unmatched code such as 42 gives
                        // "Onbekende fout 42".
                        altBuilder.setMessage(when (extra) {
                            MediaPlayer.MEDIA_ERROR_MALFORMED -> "De data die terug kwam is niet correct";
                            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "Video type word helaas niet ondersteund door uw mobiel";
                            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "Het laden van de video duurde te lang (mogelijk slechte verbinding)";
                            MediaPlayer.MEDIA_ERROR_IO -> "Fout bij het laden van de video";
                            else -> "Onbekende fout " + extra
                        })
                    } else {
                        // At SDK 17 or below the code is shown only as a number.
                        altBuilder.setMessage("Onbekende fout " + extra)

                    }

					altBuilder.setPositiveButton("Ok", null)
					altBuilder.setIcon(android.R.drawable.ic_dialog_alert)
					altBuilder.show()

					// onPrepared will not follow a failed load, so the dialog is closed here.
					pDialog.dismiss()
					// Returning true marks the error as handled, so the VideoView does not go on
					// to report completion.
					return true

				}
			})

			// Bind on Prepared Event Listener
			this.findViewById<VideoView>(R.id.VideoView).setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
				// Playback starts on its own once prepared; the user does not have to press play.
				override fun onPrepared(player: MediaPlayer) {
					// Video loaded, close dialog box
					pDialog.dismiss()
					// Start Video
					player.start()

				}
			})



		} catch (e: Exception) {
			// A setup failure leaves the activity open with whatever state it had reached.
			AlmaLog.e(e)

		}

	}

	override fun onDestroy() {
		super.onDestroy()
		// Playback is stopped only when the view is both enabled and playing.
		if (this.findViewById<VideoView>(R.id.VideoView).isEnabled) {
			if (this.findViewById<VideoView>(R.id.VideoView).isPlaying) {
				this.findViewById<VideoView>(R.id.VideoView).stopPlayback()

			}
		}
	}

}

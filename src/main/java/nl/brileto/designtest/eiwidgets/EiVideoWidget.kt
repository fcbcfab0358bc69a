/*
 * Shows a video as a poster image with play and fullscreen buttons, playing it through a
 * VideoPlayback built from "video_url". configureView resets the view to the poster state, hands
 * the PlayerView to the player and registers a callback that switches button and poster/player
 * visibility from playback state. The player is released on both destroy and detach.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import com.google.android.exoplayer2.ui.PlayerView
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.VideoPlayback
import org.json.JSONObject

class EiVideoWidget(val obj: JSONObject, parent: Node?): Widget(obj, parent) {

    /**
     * Derived only from the image string, so two widgets with the same poster hash equally even if
     * their videos differ.
     */
    override var contentHash: Int = obj.getString("image").hashCode()

    internal override fun viewResourceIdentifier(): Int = R.layout.ei_video_widget

    /**
     * getString throws JSONException at construction if "video_url" is absent.
     */
    var player = VideoPlayback(obj.getString("video_url"))

    override fun configureView(view: View) {
        val image = obj.getString("image")

        // Each bind starts from the poster state, whatever a reused view showed before.
        view.findViewById<PlayerView>(R.id.player).visibility = View.GONE
        view.findViewById<ImageHolder>(R.id.imageView).visibility = View.VISIBLE
        view.findViewById<View>(R.id.play_button).visibility = View.VISIBLE
        view.findViewById<View>(R.id.fullscreen_button).visibility = View.VISIBLE

        view.findViewById<ImageHolder>(R.id.imageView).setImage(image)


        // The player must have its view and event callback before any toggle from the listeners
        // below.
        player.playerView = view.findViewById<PlayerView>(R.id.player)
        player.events = (object: VideoPlayback.VideoEvents {
            override fun isPlayingStateChanged(state: VideoPlayback.VisibilityState) {
                val playButton = view.findViewById<View>(R.id.play_button)
                val fullscreenButton = view.findViewById<View>(R.id.fullscreen_button)
                // Buttons hide only while playing with tools hidden.
                if (state.isShowingTools || !state.isPlaying) {
                    playButton.visibility = View.VISIBLE
                    fullscreenButton.visibility = View.VISIBLE
                } else {
                    playButton.visibility = View.GONE
                    fullscreenButton.visibility = View.GONE
                }
                val playerView = view.findViewById<PlayerView>(R.id.player)
                val holder = view.findViewById<ImageHolder>(R.id.imageView)
                // INVISIBLE keeps the poster's layout space while the video shows. States that are
                // neither playing, loading nor done leave visibility unchanged.
                if (state.isPlaying || state.isLoading) {
                    playerView.visibility = View.VISIBLE
                    holder.visibility = View.INVISIBLE
                } else if (state.isDone) {
                    playerView.visibility = View.GONE
                    holder.visibility = View.VISIBLE
                }
            }
        })

        view.findViewById<View>(R.id.fullscreen_button).setOnClickListener {
            player.openFullscreen(view.context)
        }
        view.findViewById<View>(R.id.play_button).setOnClickListener {
            player.togglePlay()
        }
        // Tapping the poster behaves like the play button.
        view.findViewById<ImageHolder>(R.id.imageView).setOnClickListener {
            player.togglePlay()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    /**
     * Releasing here as well frees the player as soon as the view is detached, not only when the
     * widget is destroyed.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        player.release()
    }
}

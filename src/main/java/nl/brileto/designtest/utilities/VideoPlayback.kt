/*
 * Plays one video URL through an ExoPlayer that is created only when attach runs, and mirrors the
 * playback and controller UI into an immutable VisibilityState. Each change makes a new copy,
 * which is passed to events. A companion reference to the last attached instance lets only one
 * instance keep a live player: attach and openFullscreen release that player first. Assign
 * playerView, and events, before calling togglePlay or attach. The seek field carries the start
 * position into attach and into the fullscreen activity.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import nl.brileto.designtest.AppController
import nl.brileto.designtest.activities.FullScreenVideo

class VideoPlayback(val videoUrl: String) {
    /**
     * Without this, attach still releases the other instance's player but returns without creating
     * one.
     */
    var playerView: PlayerView? = null
    var player: SimpleExoPlayer? = null

    var state: VisibilityState = VisibilityState(
        isShowingTools = false,
        isPlaying = false,
        isDone = false,
        isLoading = false
    )

    var events: VideoEvents? = null

    /**
     * Start position in milliseconds. Only openFullscreen sets it, so a fresh instance starts at
     * 0.
     */
    var seek: Long = 0

    /**
     * Unlike release, this clears only lastAttached's player. That instance's state is left as it
     * was, its listeners are not told, and lastAttached itself stays set.
     */
    fun otherInstancesRelease() {
        lastAttached?.player?.stop(false)
        lastAttached?.player?.release()

        lastAttached?.player = null
    }

    fun release() {
        player?.stop(false)
        player?.release()

        player = null

        // Setting isDone tells listeners playback ended. A later attach resets isDone to false.
        state = state.copy(isDone = true)
        events?.isPlayingStateChanged(state)
    }

    fun openFullscreen(context: Context) {

        val duration = playerView?.player?.duration
        val current = playerView?.player?.currentPosition

        // Example: at 30000 of a 120000 ms video, seek becomes 30000. At 120000 or beyond, seek
        // becomes 0, so fullscreen starts over.
        seek = if (current == null || duration == null || current >= duration) {
            0
        } else {
            current
        }

        state = state.copy(isShowingTools = false, isPlaying = false)
        events?.isPlayingStateChanged(state)

        // The position is read above, before release sets player to null.
        otherInstancesRelease()
        release()

        val i = Intent(context, FullScreenVideo::class.java)

        i.putExtra("url", videoUrl)
        i.putExtra("seek", seek)

        context.startActivity(i)
    }

    fun togglePlay() {
        val player = player

        if (player == null) {
            attach()
        } else {
            // A finished video is rewound first, so toggling replays it instead of staying at the
            // end.
            if (state.isDone) {
                player.seekTo(0)
            }

            // While buffering, isPlaying is false, so this sets playWhenReady to true.
            player.playWhenReady = !player.isPlaying
        }
    }

    fun attach() {
        //Stop & release any other player instances
        otherInstancesRelease()

        val playerView = playerView ?: return

        //Set current instance context
        val context = playerView.context

        //Create player
        player = SimpleExoPlayer.Builder(context).build()
        // Recorded so that the next attach by any instance releases this player.
        lastAttached = this

        // Produces DataSource instances through which media data is loaded.
        val dataSourceFactory = DefaultDataSourceFactory(
            context,
            Util.getUserAgent(context, AppController.getInstance()?.packageName ?: "Unknown package")
        )

        // This is the MediaSource representing the media to be played.
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory)
            .createMediaSource(Uri.parse(videoUrl))

        // The seek happens before prepare, and prepare is called with resetPosition false, so
        // playback starts at seek.
        player?.playWhenReady = true
        player?.seekTo(seek)
        player?.prepare(videoSource, false, true)

        // No event fires here. Listeners hear about changes first through the callbacks below.
        state = state.copy(isShowingTools = true, isPlaying = false, isDone = false, isLoading = false)

        playerView.setControllerVisibilityListener(PlayerControlView.VisibilityListener { visibility ->
            state = state.copy(isShowingTools = visibility == View.VISIBLE)
            events?.isPlayingStateChanged(state)
        })

        player?.addListener(object : Player.EventListener {
            override fun onLoadingChanged(isLoading: Boolean) {
                state = state.copy(isLoading = isLoading)
                events?.isPlayingStateChanged(state)
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                state = state.copy(
                    isShowingTools = this@VideoPlayback.playerView?.isControllerVisible ?: false,
                    isPlaying = isPlaying
                )

                val duration = this@VideoPlayback.playerView?.player?.duration
                val current = this@VideoPlayback.playerView?.player?.currentPosition

                // Example: pausing at 120000 of 120000 ms sets isDone, so the next togglePlay
                // rewinds.
                if (current == null || duration == null || current >= duration) {
                    state = state.copy(isDone = true)
                } else {
                    state = state.copy(isDone = false)
                }

                events?.isPlayingStateChanged(state)
            }

            // Errors are shown and logged only, with no change to state.
            override fun onPlayerError(error: ExoPlaybackException) {
                Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                AlmaLog.e(error)
            }
        })

        //Connect exoplayer and exoplayer bindings
        playerView.player = player
    }

    data class VisibilityState(
        val isShowingTools: Boolean,
        val isPlaying: Boolean,
        val isDone: Boolean,
        val isLoading: Boolean
    )

    interface VideoEvents {
        fun isPlayingStateChanged(state: VisibilityState)
    }

    companion object {
        /**
         * Shared by all instances.
         */
        private var lastAttached: VideoPlayback? = null
    }
}

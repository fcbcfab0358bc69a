package nl.brileto.designtest.activities

import android.os.Bundle

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R

/**
 * Plays the video of extra "url" full screen, starting at extra "seek" (ms)
 */
class FullScreenVideo : BaseActivity() {

    private var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.full_screen_video)

        val url = intent.getStringExtra("url") ?: ""
        val seek = intent.getLongExtra("seek", 0L)

        val player = SimpleExoPlayer.Builder(this).build()
        this.player = player
        findViewById<PlayerView>(R.id.full_screen_player).player = player

        val dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, packageName))
        player.setMediaSource(ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url)))
        player.seekTo(seek)
        player.prepare()
        player.playWhenReady = true
    }

    override fun onPause() {
        super.onPause()
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        player?.release()
        player = null
    }
}

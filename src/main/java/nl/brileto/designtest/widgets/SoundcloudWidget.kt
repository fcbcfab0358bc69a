/*
 * Plays a list of audio tracks read from JSON through one MediaPlayer held in the companion
 * object, so every instance of the widget shares it. The widget offers play/pause, previous and
 * next buttons, a tappable track list and a time label refreshed every second. configureView wires
 * the error listener and starts the current track if nothing is playing. It then starts the
 * refresh loop and binds the buttons. startTrack resets the shared player, loads a track URL and
 * prepares it asynchronously; runAfterPrepared then optionally starts playback and attaches
 * buffering, seek and completion listeners. The shared `active` flag gates autoplay, auto-advance
 * and the refresh loop, and onDestroy clears it before stopping and resetting the player.
 */
package nl.brileto.designtest.widgets

import android.app.AlertDialog
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import java.io.IOException
import java.util.Random

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

class SoundcloudWidget(val obj : JSONObject, parent: Node?) : Widget(obj, parent) {

    val play_icon = "md_play_arrow"
    val pause_icon = "md-pause"
    val previous_icon = "md-skip-previous"
    val next_icon = "md-skip-next"
    var current_track = 0
    var is_loading = false
    /**
     * Parsed once at construction; each element of the "tracks" array becomes a SoundCloudTrack,
     * and its list index is what current_track refers to.
     */
    val tracks = obj.getJSONObjectArray("tracks").map { SoundCloudTrack(it) }
    val loading_text = "Loading...."
    val background_image : String = obj.getStringWithDefault("image", "")
    /**
     * Defaults to true when the JSON has no "autoplay" key.
     */
    val auto_play = obj.optBoolean("autoplay", true)
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the refresh
     * runnables run on that thread.
     */
    val h = Handler()
    /**
     * Copied into the companion's current_instanceId whenever this instance loads a track into the
     * shared player.
     */
    val instanceId : Int = Random().nextInt()

    override fun configureView(view: View) {
        // Must be set before startTrack runs, because runAfterPrepared only autostarts and the
        // completion listener only advances while active is true.
        active = true

        view.findViewById<ImageHolder>(R.id.backgroundSoundcloudHolder).setBackgroundColor(AppColor.baseColor(this).toInt())
        view.findViewById<ImageHolder>(R.id.backgroundSoundcloudHolder).setImage(background_image)

        view.findViewById<ImageHolder>(R.id.play).setIcon(play_icon, 30, colorWithName(Node.Colors.ContrastColor).toInt())
        view.findViewById<ImageHolder>(R.id.back).setIcon(previous_icon, 30, colorWithName(Node.Colors.ContrastColor).toInt())
        view.findViewById<ImageHolder>(R.id.next).setIcon(next_icon, 30, colorWithName(Node.Colors.ContrastColor).toInt())

        view.findViewById<TextView>(R.id.timeplaying).text = "??:??"
        view.findViewById<TextView>(R.id.subtitle).text = loading_text

        // Replaces any earlier error listener on the shared player. Returning true marks the error
        // as handled so MediaPlayer does not go on to call the completion listener.
        player.setOnErrorListener(fun(mp : MediaPlayer, what : Int, extra : Int): Boolean {
            var msg = "Onbekende fout ($what, $extra) "

            // Error -38 is only logged, not shown to the user
            if (what == -38) {
                // Returning false here lets MediaPlayer fall through to the completion listener,
                // so a -38 error may still advance to the next track.
                AlmaLog.d(msg + "#skipped ")
                return false
            }

            // Only `extra` picks the message; any other value keeps the generic text that includes
            // both codes.
            when (extra) {
                MediaPlayer.MEDIA_ERROR_MALFORMED ->  {
                    msg = "De content die gevonden is bevat fouten"
                }
                MediaPlayer.MEDIA_ERROR_UNSUPPORTED ->  {
                    msg = "Het type content is niet ondersteunt"
                }
                MediaPlayer.MEDIA_ERROR_IO ->  {
                    msg = "Fout bij het laden van de content"
                }
                MediaPlayer.MEDIA_ERROR_TIMED_OUT ->  {
                    msg = "Het inladen duurde te lang"
                }
            }
            showError(msg, activity!!)
            updateView(mp, view)
            return true
        })

        var playing = false
        // isPlaying can throw IllegalStateException when the player is in an invalid state, which
        // is treated as not playing. A track that is already playing is left running when the view
        // is configured again.
        try {
            playing = player.isPlaying
        } catch (e : Exception) {
            AlmaLog.e(e)
            playing = false
        }
        if (!playing) {
            if (!tracks.isEmpty()) {
                startTrack(view)
            } else {
                AlmaLog.e(Exception("No tracks found for the soundcloud widget"))
            }
        }

        // Refreshes the view every second while the widget is active
        fun updateViewUntilDeath() {
            // Reposts itself every 1000 ms while active is true. Because active is shared,
            // onDestroy in any instance ends the loops of all instances.
            h.postDelayed({
                updateView(player, view)
                if (active) {
                    updateViewUntilDeath()
                }
            }, 1000)
        }
        h.removeCallbacks(Runnable {  })
        updateViewUntilDeath()

        view.findViewById<ImageHolder>(R.id.play).setOnClickListener {
            try {
                if (player.isPlaying) {
                    player.pause()
                } else {
                    player.start()
                }
            } catch (e : Exception) {
                AlmaLog.e(e)
            }
            updateView(player, view)
        }
        // Next and back change the index without a bounds check. startTrack plays the first track
        // when the index is out of range, and updateView hides each button at its end of the list.
        view.findViewById<ImageHolder>(R.id.next).setOnClickListener {
            current_track++
            startTrack(view)
        }
        view.findViewById<ImageHolder>(R.id.back).setOnClickListener {
            current_track--
            startTrack(view)
        }

        updateTrackList(view)
    }

    fun startTrack(view : View) {
        // With 3 tracks, index 1 plays tracks[1], while index 3 or -1 plays tracks[0] and leaves
        // current_track unchanged. first() throws on an empty list, which configureView avoids by
        // checking isEmpty.
        val track: SoundCloudTrack = if (current_track >= 0 && current_track < tracks.size) {
            tracks[(current_track)]
        } else {
            tracks.first()
        }
        try {
            // reset returns the player to the idle state, which is required before setDataSource
            // can be called on a player that already had a source. The stream type must be set
            // before preparing.
            player.reset()
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            SoundcloudWidget.current_instanceId = instanceId
            player.setDataSource(view.context, Uri.parse(track.song_url))
            view.findViewById<TextView>(R.id.subtitle).text = concatArtistAndTitle(track)
            player.prepareAsync()
        } catch (e: IOException) {
            AlmaLog.e(e)
            // `activity!!` throws if the widget has no activity at this point.
            showError("Het bestand kan niet gevonden worden", activity!!)
        } catch (e: Exception) {
            AlmaLog.e(e)
            showError("Er is iets fout gegaan bij het inladen", activity!!)
        }
        player.setOnPreparedListener {
            runAfterPrepared(it, view)
        }

        tracks.forEach {
        }

        updateTrackList(view)
    }

    /**
     * Clears the list and inflates one button per track. Each button captures its own index i, so
     * tapping it plays exactly that track.
     */
    fun updateTrackList(view : View) {

        view.findViewById<LinearLayout>(R.id.tracklist).removeAllViews()
        tracks.forEachIndexed { i, track ->
            val item = JSONObject()
            item.put("name", concatArtistAndTitle(track))
            item.put("image", track.image)

            val new_button = activity!!.inflate(R.layout.soundcloud_button)
            new_button.findViewById<TextView>(R.id.artist_text).text = track.artist
            new_button.findViewById<TextView>(R.id.song_text).text = track.title
            new_button.findViewById<ImageHolder>(R.id.song_image).setImage(track.image)


            new_button.setOnClickListener {
                current_track = i
                startTrack(view)
            }

            view.findViewById<LinearLayout>(R.id.tracklist).addView(new_button)

        }

    }

    private fun concatArtistAndTitle(t: SoundCloudTrack) = t.artist + " - " + t.title

    fun runAfterPrepared(mp: MediaPlayer, view: View) {
        is_loading = false
        // The condition reduces to active && auto_play && !mp.isPlaying.
        if (active && !(!auto_play || mp.isPlaying)) {
            mp.start()
        }
        updateView(mp, view)
        // These listeners are attached again after every prepare and replace the ones from the
        // previous track.
        mp.setOnBufferingUpdateListener { player, _ ->
            updateView(player, view)
        }
        mp.setOnSeekCompleteListener {
            updateView(it, view)
        }
        mp.setOnCompletionListener {
            if (active) {
                // With 3 tracks, finishing index 1 starts index 2. Finishing index 2 pauses and
                // rewinds to 0, so pressing play replays the last track.
                if (current_track < tracks.size - 1) {
                    current_track++
                    startTrack(view)
                } else {
                    it.pause()
                    it.seekTo(0)
                    updateView(it, view)
                }
            }
        }
        mp.setScreenOnWhilePlaying(true)
    }

    /**
     * Position and playing state are read in separate try blocks, so a player in a bad state
     * leaves 0 and false and the rest of the view still updates.
     */
    fun updateView(mp: MediaPlayer, view: View) {
        var pos = 0
        var isPlaying = false

        try {
            pos = mp.currentPosition
        } catch (e: Exception) {
        }

        try {
            isPlaying = mp.isPlaying
        } catch (e: Exception) {
        }

        try {

            if (is_loading) {
                view.findViewById<ImageHolder>(R.id.play).visibility = View.GONE
                view.findViewById<ImageHolder>(R.id.next).visibility = View.GONE
                view.findViewById<ImageHolder>(R.id.back).visibility = View.GONE
            } else {
                view.findViewById<ImageHolder>(R.id.play).visibility = View.VISIBLE
                // Next is visible only when a later track exists, and back only when current_track
                // is above 0.
                view.findViewById<ImageHolder>(R.id.next).setIsVisibleBool(current_track < tracks.size - 1)
                view.findViewById<ImageHolder>(R.id.back).setIsVisibleBool(current_track > 0)
            }

            // For example, pos 125000 ms gives 125 s, which is 2 minutes and 5 seconds and is
            // shown as "02:05".
            val minutes = ((pos / 1000) / 60)
            val secondsLeft = ((pos / 1000) % 60)

            if (isPlaying) {
                view.findViewById<ImageHolder>(R.id.play).setIcon(pause_icon, 30, colorWithName(Node.Colors.ContrastColor).toInt())
            } else {
                view.findViewById<ImageHolder>(R.id.play).setIcon(play_icon, 30, colorWithName(Node.Colors.ContrastColor).toInt())
            }

            // A position over 4000 minutes is not shown as a time; the label reads 00:00 instead.
            if (minutes > 4000) {
                view.findViewById<TextView>(R.id.timeplaying).text = formatTime(0,0)
            } else {
                view.findViewById<TextView>(R.id.timeplaying).text = formatTime(minutes, secondsLeft)
            }

        } catch (e: Exception) {
            AlmaLog.e(e)
        }

    }

    private fun formatTime(minutes: Int, secondsLeft: Int) : String {
        return String.format("%02d:%02d", minutes, secondsLeft)

    }

    /**
     * Clears the shared flag and stops the shared player, which ends playback and refresh for
     * every instance, not just this one.
     */
    override fun onDestroy() {
        active = false
        player.stop()
        player.reset()
    }


    /**
     * Shows a modal dialog with a single dismiss button. The context has to be able to host a
     * dialog, which is why callers pass the activity.
     */
    fun showError (msg: String, context : Context){
        val dlgAlert = AlertDialog.Builder(context)
        dlgAlert.setTitle("Fout")
        dlgAlert.setPositiveButton("Ok", null)
        dlgAlert.setMessage(msg)
        dlgAlert.setIcon(android.R.drawable.ic_dialog_alert)
        dlgAlert.show()
    }

    /**
     * Missing keys become empty strings, and color falls back to "#ff0000". As a data class, its
     * equality compares only obj, the sole constructor parameter.
     */
    data class SoundCloudTrack(val obj : JSONObject) {
        val title : String = obj.getStringWithDefault("title", "")
        val image : String = obj.getStringWithDefault("image", "")
        val song_url : String = obj.getStringWithDefault("song", "")
        val artist : String = obj.getStringWithDefault("artist", "")
        val color : AppColor = obj.optColor("color", AppColor("#ff0000"))
    }

    /**
     * Everything here is shared by all widget instances: one player, one active flag and the id of
     * the instance that last loaded a track.
     */
    companion object {
        var active = false
        val player = MediaPlayer()

        var current_instanceId = -1
    }

    override fun viewResourceIdentifier(): Int {
        return R.layout.soundcloud
    }
}

/*
 * Renders a social-wall post from a JSON object: an author header, linkable body text, a like and
 * reaction summary, either a video or a still image, and a like toggle that posts to the server.
 * The constructor parses obj once into DataStructureEiWallWidget, and configureView builds the
 * whole view from that data and the mutable like fields. When the like button is clicked, it saves
 * the current state into the oldLike fields, flips likeChecked and likeCount right away, posts the
 * change, and restores the saved state on failure. It then requests a redraw. The VideoPlayback
 * created in configureView is released in onDestroy and onDetach.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.google.android.exoplayer2.ui.PlayerView

import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiWallWidget
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.createLinkableText
import nl.brileto.designtest.extensions.setMaskShapeBasedOnName
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.extensions.toTrueOrFalseString
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.VideoPlayback

import org.json.JSONObject

class EiWallWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    /**
     * Every displayed text, image, style source and link below is read from this parsed structure,
     * not from obj, except video_url.
     */
    val data = DataStructureEiWallWidget(obj)

    var player: VideoPlayback? = null
    /**
     * The oldLike fields hold the state from just before the latest like click, so a failed or
     * rejected post can restore it. likeChecked and likeCount are the values configureView draws.
     */
    var oldLikeChecked = data.likeValue
    var oldLikeCount = data.likeAmount
    var likeChecked = data.likeValue
    var likeCount = data.likeAmount

    /**
     * Unlike the like fields, the reaction count is fixed at construction and never changes
     * locally.
     */
    val reactionCount = data.reactionAmount

    override fun viewResourceIdentifier() = R.layout.ei_wall_widget

    override fun configureView(view: View) {
        preloadLink(data.contentLink)
        preloadLink(data.contactLink)

        customSeparator = SeparatorSettings.full()

        view.findViewById<ImageHolder>(R.id.author_image).setImage(data.contactImage)
        view.findViewById<MaskableFrameLayout>(R.id.author_image_mask).setMaskShapeBasedOnName(data.contactImageShape)

        view.findViewById<TextView>(R.id.author_name).text = data.contactTitle
        view.findViewById<TextView>(R.id.author_name).setWidgetStyle(data.contactTitle_style(this))

        view.findViewById<TextView>(R.id.author_subtitle).text = data.contactSubtitle
        view.findViewById<TextView>(R.id.author_subtitle).setWidgetStyle(data.contactSubtitle_style(this))
        view.findViewById<TextView>(R.id.author_subtitle).setTextColor(AppColor.textAltColor(this).toInt())

        // The author image, name and subtitle get click listeners only when a contact link is
        // defined.
        if (data.contactLink.isDefined) {
            view.findViewById<MaskableFrameLayout>(R.id.author_image_mask).setOnClickListener { openLink(data.contactLink) }
            view.findViewById<TextView>(R.id.author_name).setOnClickListener { openLink(data.contactLink) }
            view.findViewById<TextView>(R.id.author_subtitle).setOnClickListener { openLink(data.contactLink) }
        }

        view.findViewById<TextView>(R.id.main_content).createLinkableText(data.contentText, true, AppColor.baseColor(this))
        view.findViewById<TextView>(R.id.main_content).setWidgetStyle(data.contentText_style(this))

        view.findViewById<TextView>(R.id.read_more).text = data.bottomRightText
        view.findViewById<TextView>(R.id.read_more).setWidgetStyle(data.bottomRightText_style(this))
        view.findViewById<TextView>(R.id.read_more).setTextColor(AppColor.textAltColor(this).toInt())

        // Each side of the summary depends on its count: 0 gives an empty string, 1 the singular
        // template and anything else the plural one. For example, likeCount 3 and reactionCount 1
        // give the plural like text with 3 and the singular reaction text with 1.
        val leftSide = when (likeCount) {
            0 -> ""
            1 -> data.likeTextSingular.format(likeCount)
            else -> data.likeTextPlural.format(likeCount)
        }

        val rightSide = when (reactionCount) {
            0 -> ""
            1 -> data.reactionTextSingular.format(reactionCount)
            else -> data.reactionTextPlural.format(reactionCount)
        }

        // Non-empty sides are joined with " · ". When both counts are 0, the widget falls back to
        // noInteractionText.
        val fullString = when {
            leftSide.isNotEmpty() && rightSide.isNotEmpty() -> "$leftSide · $rightSide"
            leftSide.isNotEmpty() -> leftSide
            rightSide.isNotEmpty() -> rightSide
            else -> data.noInteractionText
        }
        // A blank result, for example a blank noInteractionText, hides the summary line with GONE
        // instead of leaving an empty row.
        if (!fullString.isBlank()) {
            view.findViewById<TextView>(R.id.reaction_text).text = fullString
            view.findViewById<TextView>(R.id.reaction_text).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.reaction_text).setTextColor(AppColor.textAltColor(this).toInt())
        } else {
            view.findViewById<TextView>(R.id.reaction_text).text = ""
            view.findViewById<TextView>(R.id.reaction_text).visibility = View.GONE
        }
        // Tapping the summary opens likePageLink when it is defined and contentLink otherwise.
        view.findViewById<TextView>(R.id.reaction_text).setOnClickListener { openLink(if (data.likePageLink.isDefined) data.likePageLink else data.contentLink) }

        // A missing key gives "", and the literal text "null" is also treated as no video.
        val vidurl = obj.optString("video_url", "")
        player = if (!vidurl.isNullOrBlank() && vidurl != "null") VideoPlayback(vidurl) else null
        AlmaLog.d("Player : $vidurl ${player}")
        // In the video branch, the thumbnail in videoImageHolder stands in for the player.
        // PlayerView stays GONE until the playback state reports playing or loading.
        if (player != null) {
            view.findViewById<FrameLayout>(R.id.videoHolder).visibility = View.VISIBLE
            view.findViewById<ImageHolder>(R.id.main_image).visibility = View.GONE
            view.findViewById<PlayerView>(R.id.player).visibility = View.GONE

            view.findViewById<ImageHolder>(R.id.videoImageHolder).visibility = View.VISIBLE
            view.findViewById<View>(R.id.play_button).visibility = View.VISIBLE
            view.findViewById<View>(R.id.fullscreen_button).visibility = View.VISIBLE

            view.findViewById<ImageHolder>(R.id.videoImageHolder).setImage(data.contentImage)

            player?.playerView = view.findViewById(R.id.player)
            // The controls stay visible while the tools are shown or playback is paused. While
            // playing or loading, the thumbnail goes INVISIBLE so it keeps its space under the
            // player. When done, the thumbnail returns. Other states leave the player and
            // thumbnail visibility as it was.
            player?.events = object : VideoPlayback.VideoEvents {
                override fun isPlayingStateChanged(state: VideoPlayback.VisibilityState) {
                    if (state.isShowingTools || !state.isPlaying) {
                        view.findViewById<View>(R.id.play_button).visibility = View.VISIBLE
                        view.findViewById<View>(R.id.fullscreen_button).visibility = View.VISIBLE
                    } else {
                        view.findViewById<View>(R.id.play_button).visibility = View.GONE
                        view.findViewById<View>(R.id.fullscreen_button).visibility = View.GONE
                    }
                    if (state.isPlaying || state.isLoading) {
                        view.findViewById<PlayerView>(R.id.player).visibility = View.VISIBLE
                        view.findViewById<ImageHolder>(R.id.videoImageHolder).visibility =
                            View.INVISIBLE
                    } else if (state.isDone) {
                        view.findViewById<PlayerView>(R.id.player).visibility = View.GONE
                        view.findViewById<ImageHolder>(R.id.videoImageHolder).visibility =
                            View.VISIBLE
                    }
                }
            }

            view.findViewById<View>(R.id.fullscreen_button).setOnClickListener { player?.openFullscreen(view.context) }
            view.findViewById<View>(R.id.play_button).setOnClickListener { player?.togglePlay() }
            view.findViewById<ImageHolder>(R.id.videoImageHolder)
                .setOnClickListener { player?.togglePlay() }
        } else {
            // In the image branch, the main image is shown only for a non-blank contentImage. Its
            // tap opens photoLink, or contentLink if photoLink is not defined.
            view.findViewById<FrameLayout>(R.id.videoHolder).visibility = View.GONE

            if (data.contentImage.isNotBlank()) {
                view.findViewById<ImageHolder>(R.id.main_image).setImage(data.contentImage)
                view.findViewById<ImageHolder>(R.id.main_image).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageHolder>(R.id.main_image).visibility = View.GONE
            }
            view.findViewById<ImageHolder>(R.id.main_image)
                .setOnClickListener { openLink(if (data.photoLink.isDefined) data.photoLink else data.contentLink) }
        }

        // Re-measures the media area after its children switched between VISIBLE, INVISIBLE and
        // GONE.
        view.findViewById<FrameLayout>(R.id.mediaHolder).requestLayout()

        // A liked post shows a filled heart in the contrast color; an unliked one shows an outline
        // in the text color.
        val likeIcon = if (likeChecked) "md_favorite" else "md_favorite_border"
        val background = if (likeChecked) AppColor.contrastColor(this) else AppColor.textColor(this)
        view.findViewById<ImageHolder>(R.id.like_button).setIcon(likeIcon, 20, background)
        view.findViewById<ImageHolder>(R.id.like_button).forceLayout()
        // The toggle is optimistic. For example, a liked post with a count of 5 becomes unliked
        // with a count of 4 before any response arrives.
        view.findViewById<ImageHolder>(R.id.like_button).setOnClickListener {
            oldLikeCount = likeCount
            oldLikeChecked = likeChecked
            if (likeChecked) {
                likeCount--
                likeChecked = false
            } else {
                likeCount++
                likeChecked = true
            }
            // Only InternCallback links are posted. Any other link type is logged, and the
            // previous state is restored at once.
            if (data.likeLink.equalsType(Link.Types.InternCallback)) {
                val formData = formData()
                // The new state is sent under the field name likeSubmitName as a true/false
                // string.
                formData.put(data.likeSubmitName, likeChecked.toTrueOrFalseString())
                RestClient.reliableConnection.post(data.likeLink, formData, object : RestClient.ResponseCallback {
                    override fun success(response: JSONObject) {
                        // If the response has a result object, its boolean under likeSubmitName
                        // overrides likeChecked. likeCount keeps the local value.
                        response.optJSONObject("result")?.let {
                            likeChecked = it.getBoolean(data.likeSubmitName)
                        }

                        AlmaLog.d(response.toString())
                        delegate?.handleOptionalActionFromJson(response)
                    }

                    // Restores both saved values and redraws so the UI drops the optimistic
                    // change.
                    override fun fail(error: Exception) {
                        AlmaLog.e(Exception("Response is broken from server link ${data.likeLink}"))
                        likeCount = oldLikeCount
                        likeChecked = oldLikeChecked
                        request_redraw();
                    }
                })
            } else {
                AlmaLog.e(Exception("The wall widget got a not intern-callback link"))
                likeCount = oldLikeCount
                likeChecked = oldLikeChecked
            }
            // This redraw shows the flipped or restored state. The success callback makes no
            // redraw of its own.
            request_redraw();
        }

        view.findViewById<ImageHolder>(R.id.reaction_button).setIcon("md-forum", 20, AppColor.textColor(this))

        // The whole view opens contentLink. Child views with their own listeners take taps on
        // themselves first.
        view.setOnClickListener { openLink(data.contentLink) }
        view.findViewById<View>(R.id.image_separator).setBackgroundColor(AppColor.separatorColor(this).toInt())
    }

    /**
     * Releases the player when the widget is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.release();
    }

    /**
     * Also releases on detach. player is not set to null, so it can be released both here and in
     * onDestroy.
     */
    override fun onDetach(view: View) {
        super.onDetach(view)
        player?.release()
    }
}

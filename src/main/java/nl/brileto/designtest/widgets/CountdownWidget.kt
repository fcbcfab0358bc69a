/*
 * Builds a countdown widget from a JSON node and shows it in the countdown_widget layout. Each
 * configureView call fills the labels and starts a Timer whose task lowers secondsRemaining once
 * per second on the timer thread. The task then posts day, hour, minute and second label updates
 * to the UI thread. At zero it opens the link once and cancels the timer. The task, configureView
 * and onDestroy share the timer and linkOpened fields.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.LinearLayout

import java.util.Timer
import java.util.TimerTask

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.configureLabel
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget

import org.json.JSONObject

class CountdownWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /**
     * Defaults to 60 when "seconds_left" is absent. It lives on the widget, so a later
     * configureView carries on from the current count instead of the JSON value.
     */
    var secondsRemaining: Int

    val title: String
    val subtitle: String
    val text: String
    val link: Link
    val image: String

    init {
        title = obj.getStringWithDefault("title", "???")
        subtitle = obj.getStringWithDefault("sub_title", "???")
        text = obj.getStringWithDefault("text", "???")

        link = obj.optLink("link")

        image = obj.optString("image", "")
        secondsRemaining = obj.optInt("seconds_left", 60)
    }

    /**
     * The running Timer, replaced on every configureView and set to null once the countdown has
     * finished.
     */
    var timer: Timer? = null

    /**
     * Makes sure openLink runs at most once per widget, even when several ticks at zero each queue
     * a UI callback before the timer is cancelled.
     */
    private var linkOpened = false

    override fun configureView(view: View) {
        val imageHolder = view.findViewById<ImageHolder>(R.id.image)
        imageHolder.setImage(image)

        view.configureLabel(nl.eventinsight.app708.R.id.titleLabel, title, colorWithName(Node.Colors.TextColor).toInt())
        view.configureLabel(nl.eventinsight.app708.R.id.subtitleLabel, subtitle, colorWithName(Node.Colors.TextColor).toInt())
        view.configureLabel(nl.eventinsight.app708.R.id.textLabel, text, colorWithName(Node.Colors.TextColor).toInt())

        val countdownBox = view.findByIdAndType(R.id.countdownBox) as LinearLayout
        countdownBox.setBackgroundColor(colorWithName(Node.Colors.BaseColor).toInt())

        view.configureLabel(R.id.daysValueLabel, "37", colorWithName(Node.Colors.ContrastColor).toInt())
        view.configureLabel(R.id.hoursValueLabel, "37", colorWithName(Node.Colors.ContrastColor).toInt())
        view.configureLabel(R.id.minutesValueLabel, "37", colorWithName(Node.Colors.ContrastColor).toInt())
        view.configureLabel(R.id.secondsValueLabel, "37", colorWithName(Node.Colors.ContrastColor).toInt())

        view.configureLabel(R.id.daysLabel, "DAGEN", colorWithName(Node.Colors.ContrastColor).toInt())
        view.configureLabel(R.id.hoursLabel, "UREN", colorWithName(Node.Colors.ContrastColor).toInt())
        view.configureLabel(R.id.minutesLabel, "MINUTEN", colorWithName(Node.Colors.ContrastColor).toInt())
        view.configureLabel(R.id.secondsLabel, "SECONDEN", colorWithName(Node.Colors.ContrastColor).toInt())

        // Stops any earlier timer so that binding again does not leave two tasks counting down the
        // same field.
        timer?.cancel()

        // Ticks once per second; opens the link once the countdown has run out
        class NewTimerTask : TimerTask() {
            override fun run() {
                // Once the count is clamped at zero, later ticks keep it there.
                secondsRemaining = (secondsRemaining - 1).coerceAtLeast(0)

                activity?.runOnUiThread {
                    // For example, 90061 seconds shows 1 day, 1 hour, 1 minute and 1 second.
                    view.configureLabel(R.id.daysValueLabel, ((secondsRemaining / 60 / 60) / 24).toString(), colorWithName(Node.Colors.ContrastColor).toInt())
                    view.configureLabel(R.id.hoursValueLabel, ((secondsRemaining / 60 / 60) % 24).toString(), colorWithName(Node.Colors.ContrastColor).toInt())
                    view.configureLabel(R.id.minutesValueLabel, ((secondsRemaining / 60) % 60).toString(), colorWithName(Node.Colors.ContrastColor).toInt())
                    view.configureLabel(R.id.secondsValueLabel, (secondsRemaining % 60).toString(), colorWithName(Node.Colors.ContrastColor).toInt())
                }

                if (secondsRemaining <= 0) {
                    activity?.runOnUiThread {
                        if (!linkOpened) {
                            linkOpened = true
                            openLink(link)
                        }
                        timer?.cancel()
                        timer = null
                    }
                }
            }
        }
        val task = NewTimerTask()
        timer = Timer()
        // With a zero delay the first tick runs at once, so a start of 60 shows 59 right away and
        // replaces the fixed "37" text.
        timer?.scheduleAtFixedRate(task, 0, 1000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the timer so the task stops updating the view and cannot open the link after
        // destruction.
        timer?.cancel()
    }

    override fun viewResourceIdentifier() = R.layout.countdown_widget

}

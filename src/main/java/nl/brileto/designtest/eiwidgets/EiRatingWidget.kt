/*
 * Shows a five-star rating summary (a title, a vote-count text and the average on a bar) and lets
 * the user pick their own rating in a dialog. The widget keeps three pieces of state: the user's
 * own rating, the vote count and the average score, all seeded from the JSON. updateValue
 * recomputes them when the dialog or a matching callback message supplies a new rating. After each
 * update the widget requests a redraw, so configureView rebuilds the view from that state, and
 * formData submits the user's own rating under submitName.
 */
package nl.brileto.designtest.eiwidgets

import android.app.AlertDialog
import android.view.View
import android.widget.Toast

import kotlinx.android.synthetic.main.ei_rating_widget.view.*
import kotlinx.android.synthetic.main.ei_rating_widget_popup.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiRatingWidget
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setStarColor
import nl.brileto.designtest.extensions.setStarIndicatorColor
import nl.brileto.designtest.extensions.setWidgetStyle
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

import kotlin.math.max
import kotlin.math.min

class EiRatingWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val data = DataStructureEiRatingWidget(obj)

    /**
     * The user's own rating; null means not yet rated, so the next update counts as a new vote
     * rather than replacing an old one.
     */
    private var myCurrentRating: Double? = if(!data.obj.isNull("value")) data.obj.getDouble("value") else null
    private var myCurrentCount = data.ratingCount
    private var myRatingScore = data.ratingScore

    /**
     * Computed once at construction from the initial count, score and own rating.
     */
    override var contentHash = (this as Widget).contentHash + (""+data.ratingCount + data.ratingScore + myCurrentRating).hashCode()

    override fun viewResourceIdentifier(): Int {
        return R.layout.ei_rating_widget
    }

    override fun configureView(view: View) {
        customSeparator = Widget.SeparatorSettings.full()

        view.title.text = data.title
        view.title.setWidgetStyle(data.title_style.invoke(this))
        view.ratings.setTextColor(AppColor.textAltColor(this).toInt())
        // Only a count of exactly 1 uses the singular text; 0 and anything above 1 use the plural.
        view.ratings.text = if (myCurrentCount == 1) String.format(data.ratingCountTextSingular, myCurrentCount) else String.format(data.ratingCountTextPlural, myCurrentCount)
        view.ratingbar.setNumStars(5)
        view.ratingbar.setRating(myRatingScore.toFloat())
        view.ratingbar.setStarIndicatorColor(AppColor.baseColor(this))
        view.setOnClickListener {
            openRatingPopup(view)
        }
    }

    private fun updateValue(newValue: Double) {
        // Rebuilds the total of all votes from the average. Example: count 4 and score 3.5 give
        // 14. A first rating of 5 makes count 5 and score (14+5)/5 = 3.8. Changing that 5 to 2
        // then gives 19+2-5 = 16, and 16/5 = 3.2.
        val averageUpdate = myCurrentCount.toDouble() * myRatingScore
        // A first rating adds a vote; a changed rating replaces the previous one
        val valueUpdate = if (myCurrentRating == null) {
            myCurrentCount++
            averageUpdate + newValue
        } else {
            averageUpdate + newValue - myCurrentRating!!
        }

        myRatingScore = valueUpdate / myCurrentCount
        myCurrentRating = newValue
    }

    override fun onMessage(message: WidgetMessage) {
        when (message.type) {
            // Ignores callbacks meant for other widgets.
            WidgetMessage.Type.UPDATE_VALUE_FROM_CALLBACK -> if (message.parameters["submit_name"] as? String == submitName) {
                val result = message.parameters["result"] as? JSONObject
                val error = message.parameters["error"] as? String
                if (error.isNullOrBlank()) {
                    // optDouble yields NaN when the key is missing or not numeric; takeUnless
                    // turns that into null, so the state is left untouched.
                    val processedAverageRating = result?.optDouble(submitName)?.takeUnless { it.isNaN() }
                    if (processedAverageRating != null) {
                        updateValue(processedAverageRating)
                        request_redraw()
                    }
                } else {
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
                }
            }
            else -> {
            }
        }
    }

    override fun formData(): FormData {
        val ret = super.formData()
        // An unrated widget submits the text "null".
        ret.put(submitName, myCurrentRating.toString())
        return ret
    }

    private fun openRatingPopup(view: View) {
        val builder = AlertDialog.Builder(view.context)
        val popup = view.context.inflate(R.layout.ei_rating_widget_popup)
        popup.popup_title.text = data.title
        popup.popup_ratingbar.setNumStars(5)
        // Preselects the existing own rating, or zero stars when there is none.
        popup.popup_ratingbar.setRating((myCurrentRating ?: 0).toFloat())
        popup.popup_ratingbar.setStarColor(AppColor.baseColor(this))
        builder.setView(popup)
        builder.setNegativeButton(R.string.app_cancel) { _, _ -> }
        val dialog = builder.show()
        // Picking a rating clamps it to 0–5, updates the state and view, follows the onchange link
        // and closes the dialog.
        popup.popup_ratingbar.setOnRatingBarChangeListener { _, newRating, _ ->
            updateValue(min(max(newRating.toDouble(), 0.0), 5.0))
            request_redraw()
            openLink(data.onchange)
            dialog.dismiss()
        }
        DialogManager.registerNewDialog(dialog)
    }

    override val submitName: String get() {
        return data.submit_name
    }
}

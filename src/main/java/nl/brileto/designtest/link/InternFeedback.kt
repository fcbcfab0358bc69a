/*
 * Shows a two-step feedback bottom sheet: the user first gives a star rating, then answers a
 * follow-up question in a text field. The follow-up question depends on that rating. Every text,
 * button title and outgoing form field name comes from the link's JSON. The view listeners write
 * to the shared fields currentRating, currentQuestion and currentExplanation, and submitValues
 * reads them. submitValues posts the current answers again after each rating change, step change
 * and loss of focus on the text field. crossFade, crossFadeText and fadeIn animate the move
 * between the rating step and the comment step, and run must build the layout before any of them
 * is used.
 */
package nl.brileto.designtest.link

import android.animation.LayoutTransition
import android.content.Context
import android.text.InputType
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import java.text.NumberFormat
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.R
import nl.brileto.designtest.RestClient
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setOnAfterTextChanged
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager
import org.json.JSONObject

class InternFeedback(val json: JSONObject) : Link(json), SelfContainedLinkInterface {
    private val submitNameStarsQuestion: String = json.getStringWithDefault("submit_name_stars_question", "")
    private val submitNameStarsAnswer: String = json.getStringWithDefault("submit_name_stars_answer", "")
    private val submitNameTextQuestion: String = json.getStringWithDefault("submit_name_text_question", "")
    private val submitNameTextAnswer: String = json.getStringWithDefault("submit_name_text_answer", "")
    private val submitNameStarsButtonTitle: String = json.getStringWithDefault("submit_name_stars_button_title", "")
    private val submitNameTextButtonTitle: String = json.getStringWithDefault("submit_name_text_button_title", "")

    /**
     * A rating at or above this value picks highStarsQuestion, otherwise lowStarsQuestion; with
     * the default 2.5, a rating of 3.0 gets the high question and 2.0 gets the low one.
     */
    internal val minStarsPositive: Double = json.optDouble("min_stars_positive", 2.5)
    internal val thankYouTitle: String = json.getStringWithDefault("thank_you_title", "")
    internal val thankYouText: String = json.getStringWithDefault("thank_you_text", "")
    private val starQuestion: String = json.getStringWithDefault("stars_question", "")

    /**
     * Both are format strings; the next-button handler fills their placeholder with the rating,
     * formatted to at most one decimal.
     */
    internal val lowStarsQuestion: String = json.getStringWithDefault("low_stars_question", "")
    internal val highStarsQuestion: String = json.getStringWithDefault("high_stars_question", "")
    /**
     * When this title is blank, a rating change clicks the next button itself, so the user skips
     * straight to the comment step.
     */
    private val nextText: String =  json.getStringWithDefault("stars_button_title", "")
    private val submitText: String =  json.getStringWithDefault("text_button_title", "")

    /**
     * Mutable state shared by the listeners and submitValues; a blank currentExplanation leaves
     * the text answer out of the submission.
     */
    var currentRating: Float = 0f
    var currentQuestion: String = ""
    var currentExplanation: String = ""

    override fun run(dep: ActionHandler.DepInjection) {
        // The step text is formatted with the current step and the total, for example (1, 2) on
        // the rating step and (2, 2) on the comment step.
        val text = json.getStringWithDefault("step_text", dep.activity.getString(R.string.app_feedback_step_text))
        val dialog = FeedbackBottomSheetDialog(dep.activity)

        /* UI Setup */
        val inflateLayout = dep.activity.inflate(R.layout.intern_feedback_holder)
        // Disabling parent-hierarchy animation limits the layout transition to changes inside
        // wholeHolder itself.
        val animation = LayoutTransition()
        animation.setAnimateParentHierarchy(false)
        inflateLayout.findViewById<LinearLayout>(R.id.wholeHolder).layoutTransition = animation

        // Start state: only the rating step is shown; the comment and final steps are GONE.
        inflateLayout.findViewById<LinearLayout>(R.id.step_rating).visibility = View.VISIBLE
        inflateLayout.findViewById<LinearLayout>(R.id.step_comment).visibility = View.GONE
        inflateLayout.findViewById<LinearLayout>(R.id.step_final).visibility = View.GONE

        val nextButton = inflateLayout.findViewById<Button>(R.id.nextButton)
        nextButton.text = nextText
        val submitButton = inflateLayout.findViewById<Button>(R.id.submitButton)
        submitButton.text = submitText

        inflateLayout.findViewById<TextView>(R.id.rating_title).text = starQuestion
        inflateLayout.findViewById<TextView>(R.id.step_title).text = String.format(text, 1, 2)

        // INVISIBLE keeps the space for the back and check icons until the comment step slides
        // them in; the check icon starts at 0.3 alpha to look inactive.
        val backbutton = inflateLayout.findViewById<ImageHolder>(R.id.backbutton)
        backbutton.visibility = View.INVISIBLE
        inflateLayout.findViewById<ImageHolder>(R.id.backbutton).setIcon("md-arrow-back", 20, AppColor.black())
        val altNextButton = inflateLayout.findViewById<ImageHolder>(R.id.altNextButton)
        altNextButton.visibility = View.INVISIBLE
        inflateLayout.findViewById<ImageHolder>(R.id.altNextButton).setIcon("md-check", 20, AppColor.black())
        inflateLayout.findViewById<ImageHolder>(R.id.altNextButton).alpha = .3f

        /* Handle changes to rating */
        inflateLayout.findViewById<RatingBar>(R.id.rating).onRatingBarChangeListener = object : RatingBar.OnRatingBarChangeListener {
            // Runs on every rating change whether or not it came from the user: it stores the
            // rating, raises the dim from 0.2 to 0.7 and posts the values.
            override fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
                currentRating = rating
                dialog.window!!.setDimAmount(.7f)

                if (nextText.isBlank()) {
                    inflateLayout.findViewById<Button>(R.id.nextButton).performClick()
                } else {
                    fadeIn(inflateLayout.findViewById<Button>(R.id.nextButton))
                }

                submitValues()
            }
        }

        /* Handle button for rating */
        inflateLayout.findViewById<Button>(R.id.nextButton).setOnClickListener {
            // Moves to step 2: swaps the title, cross-fades from the rating panel to the comment
            // panel and picks the question to show.
            crossFadeText(inflateLayout.findViewById<TextView>(R.id.step_title), String.format(text, 2, 2))
            crossFade(inflateLayout.findViewById<LinearLayout>(R.id.step_rating), inflateLayout.findViewById<LinearLayout>(R.id.step_comment))
            val format = NumberFormat.getInstance()
            format.maximumFractionDigits = 1
            // NumberFormat.getInstance uses the default locale. A rating of 3.5 with a threshold
            // of 2.5 fills the high question with "3.5" (or "3,5" in a comma locale), and 4.0
            // becomes "4".
            currentQuestion = String.format( if (currentRating >= minStarsPositive) {highStarsQuestion} else {lowStarsQuestion}, format.format(currentRating))
            inflateLayout.findViewById<TextView>(R.id.comment_title).text = currentQuestion
            submitValues()

            fadeIn(inflateLayout.findViewById<ImageHolder>(R.id.backbutton))
            fadeIn(inflateLayout.findViewById<ImageHolder>(R.id.altNextButton))

            // The back handler is attached again on each forward step and replaces itself with an
            // empty listener once it runs, so each forward step allows a single return.
            inflateLayout.findViewById<ImageHolder>(R.id.backbutton).setOnClickListener {
                //Go Back
                crossFadeText(inflateLayout.findViewById<TextView>(R.id.step_title), String.format(text, 1, 2))
                crossFade(inflateLayout.findViewById<LinearLayout>(R.id.step_comment), inflateLayout.findViewById<LinearLayout>(R.id.step_rating))

                inflateLayout.findViewById<ImageHolder>(R.id.backbutton).setOnClickListener { }
                inflateLayout.findViewById<ImageHolder>(R.id.backbutton).visibility = View.INVISIBLE
                inflateLayout.findViewById<ImageHolder>(R.id.altNextButton).visibility = View.INVISIBLE
                submitValues()
            }
        }

        /* Handle changes to textfield */
        inflateLayout.findViewById<EditText>(R.id.comment_edittext).imeOptions = EditorInfo.IME_ACTION_DONE
        // setRawInputType changes only the keyboard's content type and leaves the view's other
        // text state alone, so the keyboard offers the Done action.
        inflateLayout.findViewById<EditText>(R.id.comment_edittext).setRawInputType(InputType.TYPE_CLASS_TEXT)

        inflateLayout.findViewById<EditText>(R.id.comment_edittext).onFocusChangeListener = object: View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // Leaving the field is the only text event that posts; it also refreshes the
                // enabled look of both submit controls from the captured text.
                if (!hasFocus) {
                    currentExplanation = inflateLayout.findViewById<EditText>(R.id.comment_edittext).text.toString()
                    inflateLayout.findViewById<ImageHolder>(R.id.altNextButton).alpha = if (currentExplanation.isBlank()) .3f else 1f
                    inflateLayout.findViewById<Button>(R.id.submitButton).isEnabled = currentExplanation.isNotBlank()
                    submitValues()
                }
            }
        }

        // Each edit updates the stored explanation and the submit controls, but posts nothing.
        inflateLayout.findViewById<EditText>(R.id.comment_edittext).setOnAfterTextChanged {
            currentExplanation = it.toString()
            inflateLayout.findViewById<ImageHolder>(R.id.altNextButton).alpha = if (currentExplanation.isBlank()) .3f else 1f
            inflateLayout.findViewById<Button>(R.id.submitButton).isEnabled = currentExplanation.isNotBlank()
        }

        /* Handle button for textfield */
        val submitClick = InternFeedbackRunSubmitActionClosure(this, inflateLayout, dialog)
        // The same submit closure instance serves both the check icon and the submit button, so
        // both controls act identically.
        inflateLayout.findViewById<ImageHolder>(R.id.altNextButton).setOnClickListener(InternFeedbackSamAndroidViewViewOnClickListenerClosure0(submitClick))
        inflateLayout.findViewById<Button>(R.id.submitButton).setOnClickListener(InternFeedbackSamAndroidViewViewOnClickListenerClosure0(submitClick))


        //Display
        dialog.setContentView(inflateLayout)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(true)


        // The dialog is registered with DialogManager before it is shown.
        DialogManager.registerNewDialog(dialog)
        dialog.show()
        // Starts with a light dim; the first rating raises it to 0.7.
        dialog.window!!.setDimAmount(.2f) //show grey background
    }

    class FeedbackBottomSheetDialog(context: Context) : BottomSheetDialog(context)

    /**
     * Timeline: v1 fades out in 200 ms; at 600 ms v1 becomes GONE and v2 becomes VISIBLE; v2 fades
     * in from 0 between 600 and 1200 ms.
     */
    internal fun crossFade(v1: View, v2: View) {
        v2.alpha = 0f
        v1.animate().alpha(0f).setDuration(200)
        v1.postDelayed({
            v2.visibility = View.VISIBLE
            v1.visibility = View.GONE
        }, 600)
        v2.animate().alpha(1f).setStartDelay(600).setDuration(600)
        //make sure v1 is below v2
        v2.bringToFront()
    }

    /**
     * The text is swapped at 300 ms, while the 500 ms fade-out is still running. The new alpha
     * animation then takes over from the current alpha and reaches 1 after another 600 ms.
     */
    internal fun crossFadeText(v1: TextView, newString: String) {
        v1.animate().alpha(0f).setDuration(500)
        v1.postDelayed({
            v1.text = newString
            v1.animate().alpha(1f).setDuration(600)
        }, 300)
    }

    /**
     * Despite the name, this slides the view up from 500 px below its place over 500 ms with
     * acceleration; the alpha does not change.
     */
    internal fun fadeIn(view: View) {
        view.visibility = View.VISIBLE
        val animate = TranslateAnimation(
                0F,                 // fromXDelta
                0F,                 // toXDelta
                500F,  // fromYDelta
                0F)                 // toYDelta
        animate.interpolator = AccelerateInterpolator()
        animate.duration = 500
        val animationSet = AnimationSet(true)
        animationSet.addAnimation(animate)
        view.animation = animationSet
    }

    /**
     * Builds a form that pairs each configured field name with the question, the answer and the
     * button title. The text-step trio is added only when an explanation has been typed. The form
     * is posted through RestClient.reliableConnection together with this link.
     */
    internal fun submitValues() {
        val parameters = FormData()
        parameters.put(submitNameStarsQuestion, starQuestion)
        // The Float is written through its string form, so a rating of 4 is sent as "4.0" and 3.5
        // as "3.5".
        parameters.put(submitNameStarsAnswer, "$currentRating")
        parameters.put(submitNameStarsButtonTitle, nextText)

        if (currentExplanation.isNotBlank()) {
            parameters.put(submitNameTextQuestion, currentQuestion)
            parameters.put(submitNameTextAnswer, currentExplanation)
            parameters.put(submitNameTextButtonTitle, submitText)
        }

        RestClient.reliableConnection.post(this, parameters, InternFeedbackSubmitValuesClosure())
    }
}

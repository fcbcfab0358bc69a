/*
 * Handles the submit tap in the feedback sheet. It posts the UI changes to the view's message
 * queue: hide the keyboard, fill in the thank-you texts, clear the step title, hide the header and
 * nav buttons, and cross-fade from the comment step to the final step. After one second the check
 * mark animates and the final texts fade in, and after 3.6 seconds the dialog is dismissed. The
 * collected values are submitted straight away, outside the posted block.
 */
package nl.brileto.designtest.link

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import cdflynn.android.library.checkview.CheckView

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.hideKeyboard

internal class InternFeedbackRunSubmitActionClosure(
        private val feedback: InternFeedback,
        private val view: View,
        private val dialog: InternFeedback.FeedbackBottomSheetDialog) : (View) -> Unit
{
    override fun invoke(it: View) {
        // The block runs on a later pass of the message queue, so feedback.submitValues at the end
        // of invoke is always called before any of these UI changes.
        it.post {
            val context = view.context
            val text = view.findViewById<EditText>(R.id.comment_edittext)
            context.hideKeyboard(text)
            view.findViewById<TextView>(R.id.final_title).text = feedback.thankYouTitle
            view.findViewById<TextView>(R.id.final_text).text = feedback.thankYouText
            feedback.crossFadeText(view.findViewById<TextView>(R.id.step_title), "")
            view.findViewById<LinearLayout>(R.id.header_holder).visibility = View.GONE
            view.findViewById<ImageHolder>(R.id.backbutton).visibility = View.INVISIBLE
            view.findViewById<ImageHolder>(R.id.altNextButton).visibility = View.INVISIBLE
            feedback.crossFade(view.findViewById<LinearLayout>(R.id.step_comment), view.findViewById<LinearLayout>(R.id.step_final))
            // Both delays count from when the posted block runs, not from the tap.
            view.postDelayed({
                view.findViewById<CheckView>(R.id.check).check()
                feedback.fadeIn(view.findViewById<TextView>(R.id.final_title))
                feedback.fadeIn(view.findViewById<TextView>(R.id.final_text))
            }, 1000)
            // With the 1000 ms step above, the dialog closes 2.6 s after the check animation
            // starts.
            view.postDelayed({
                dialog.dismiss()
            }, 3600)
        }
        feedback.submitValues()
    }
}

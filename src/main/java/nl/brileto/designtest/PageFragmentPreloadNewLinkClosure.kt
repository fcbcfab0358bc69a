/*
 * Adds the given link to Async's queue, with the Activity supplied at invocation as context; the
 * View is unused.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.Async

class PageFragmentPreloadNewLinkClosure(private val link: Link) : (Activity, View) -> Unit {
    override fun invoke(activity: Activity, currentView: View) {
        Async.addToQueue(link, activity)
    }
}

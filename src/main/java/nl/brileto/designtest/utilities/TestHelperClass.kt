package nl.brileto.designtest.utilities

import android.os.Handler
import android.os.Looper
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.structure.Link

/**
 * Helpers for testing the app from the server side.
 */
object TestHelperClass {

    private const val STEP_DELAY_MS = 1000L

    /**
     * "test-loop" link: opens every link of its `items` in turn, one per second,
     * the way a user tapping them one after another would; then goes on with the sequence.
     */
    fun openTestLoop(dep: ActionHandler.DepInjection) {
        val items = dep.link.link_items
        AlmaLog.d("Test loop over ${items.size} links")
        openStep(dep, items, 0)
    }

    private fun openStep(dep: ActionHandler.DepInjection, items: List<Link>, index: Int) {
        if (index >= items.size || dep.activity.isFinishing) {
            AlmaLog.d("Test loop done")
            ActionHandler.handleOnDone(dep)
            return
        }
        AlmaLog.d("Test loop step $index: ${items[index].full_url}")
        ActionHandler.widgetRequestsNavigationToLink(dep.option_widget, items[index], dep.page_fragment, dep.activity)
        Handler(Looper.getMainLooper()).postDelayed({ openStep(dep, items, index + 1) }, STEP_DELAY_MS)
    }
}

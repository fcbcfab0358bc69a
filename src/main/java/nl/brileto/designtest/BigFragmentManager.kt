/*
 * Keeps its own list of PageFragments alongside the activity's fragment back stack. replace resets
 * the list to a single page with no back-stack entry; push appends a page and adds a back-stack
 * entry; popTop removes the top page from both. After a pop, the closed page's
 * runThisLinkAfterClose value is sent to the new top page as a "CURRENT_PAGE" PageAction, and the
 * new top is resumed. closeStack keeps popping until it removes a page marked isNewStack or only
 * one page is left.
 */
package nl.brileto.designtest

import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.datastructures.PageAction

class BigFragmentManager(private val mainActivity: BaseActivity) {
    /**
     * The list is replaced on every change, never changed in place.
     */
    private var stack: List<PageFragment> = listOf()

    /**
     * Returns true when the caller may pop again. Example for closeStack on [A, B(isNewStack), C]:
     * popping C returns true, popping B returns false, and [A] is left.
     */
    fun popTop(until_new_stack: Boolean = false): Boolean {
        if (hasItemsOnStack()) {
            if (!mainActivity.supportFragmentManager.isDestroyed) { // Throws errors when the activity is destroyed after calling popbackstack.
                try {
                    if (!mainActivity.isFinishing) {
                        // Skipped while the activity is finishing, but the list below is shortened
                        // either way.
                        mainActivity.supportFragmentManager.popBackStackImmediate()
                    }
                } catch (e: IllegalStateException) {
                    AlmaLog.d(e)
                }
            }

            // The top page is captured before dropLast so its after-close link can still be read.
            val current = stack.lastOrNull()
            stack = stack.dropLast(1)
            val newTop = stack.lastOrNull()
            current?.runThisLinkAfterClose()?.let {
                newTop?.broadcastPageAction(PageAction("CURRENT_PAGE", it))
            }

            newTop?.onResume()

            mainActivity.hideKeyboard()

            // Stop popping once the closed fragment started a new stack
            return !(until_new_stack && current?.isNewStack == true)
        } else {
            // With one page or none, nothing is popped: the top page is resumed and false is
            // returned, which also ends closeStack.
            val current = stack.lastOrNull()
            current?.onResume()
            return false
        }
    }

    fun isLastOnStack(): Boolean {
        val top = stack.lastOrNull()
        // Also true when the top page itself starts a new stack.
        return stack.size <= 1 || top == null || top.isNewStack
    }

    fun closeStack() {
        while (popTop(true)) {
            AlmaLog.d("pop layer")
        }
    }

    fun hasItemsOnStack(): Boolean {
        return stack.size > 1
    }

    fun replace(pageFragment: PageFragment, fade: Animation) {
        // Only the list is reset. No back-stack entries are popped here.
        stack = listOf(pageFragment)
        if (!mainActivity.isFinishing) {
            mainActivity.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(fade.in_action, fade.out_action, fade.in_action, fade.out_action)
                    .replace(R.id.frameholder, pageFragment)
                    .commitAllowingStateLoss()
            // Unlike push, replace calls onResume directly, and only when the activity is not
            // finishing.
            pageFragment.onResume()
        }
    }

    fun push(pageFragment: PageFragment, fade: Animation) {
        stack += pageFragment
        if (!mainActivity.isFinishing) {
            mainActivity.supportFragmentManager.beginTransaction()
                    .setCustomAnimations(fade.in_action, fade.out_action, fade.in_action, fade.out_action)
                    .add(R.id.frameholder, pageFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss()
        }
    }

    fun getCurrentActive(): PageFragment? {
        return stack.lastOrNull()
    }

    fun isSameAsStackTop(currentPageFragment: PageFragment) : Boolean {
        // A navigation drawer page always counts as matching the top.
        return getCurrentActive() == currentPageFragment || currentPageFragment.isNavigationDrawer
    }

    enum class Animation(val in_action: Int, val out_action: Int) {
        /**
         * Each value uses the same pair of animations for entering, exiting and popping.
         */
        FADE(R.anim.fadein, R.anim.fadeout),
        SLIDE_BOTTOM(R.anim.slide_in_bottom, R.anim.slide_out_bottom)
    }
}

/*
 * Callback taking a group identifier and a visibility word; it sets group_hidden on every matching
 * group, re-renders the page once and signals done.
 */
package nl.brileto.designtest

import nl.brileto.designtest.structure.Page

internal class ActionHandlerOpenInternChangeVisibiltyClosure(private val page: Page, private val pageFragment: PageFragment, private val dep: ActionHandler.DepInjection) : (String, String) -> Unit {
    override fun invoke(k: String, v: String) {
        for (g in page.groups) {
            if (g.identifier == k) {
                // "toggle" flips the current state, and any unknown word shows the group, so "foo"
                // gives false.
                g.group_hidden = when (v) {
                    "show" -> false
                    "hide" -> true
                    "toggle" -> !g.group_hidden
                    else -> false
                }
            }
        }
        pageFragment.setPage(page)
        ActionHandler.handleOnDone(dep)
    }
}

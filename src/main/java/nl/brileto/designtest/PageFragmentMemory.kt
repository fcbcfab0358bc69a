/*
 * Holds one shared list of page fragments; each change assigns a new list rather than editing the
 * old one.
 */
package nl.brileto.designtest

object PageFragmentMemory {

    var availablePageFragments = listOf<PageFragment>()

    fun append(pageFragment: PageFragment) {
        availablePageFragments = availablePageFragments + pageFragment
    }

    fun remove(pageFragment: PageFragment) {
        // Drops every entry that is_the_same matches, not just the first one.
        availablePageFragments = availablePageFragments.filterNot { it.is_the_same(pageFragment) }
    }

}

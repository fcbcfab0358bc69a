/*
 * Restores the widgets of each group from undoWidgets, first on the in-page view and then on the
 * base page. The undo lists are matched to groups by position. It runs when the closure is invoked
 * and is also called directly by the delete response handler.
 */
package nl.brileto.designtest

import nl.brileto.designtest.structure.Widget

internal class ActionHandlerOpenInternWidgetDeleteClosure(private val pageFragment: PageFragment, private val undoWidgets: List<List<Widget>>) : () -> Unit
{
    override fun invoke()
    {
        resetWidgets()
    }

    fun resetWidgets()
    {
        // Restore each group's widgets from the undo list
        pageFragment.getPage(PageFragment.PageType.INPAGE)?.let {
            // zip pairs groups with undo lists by index and stops at the shorter list. With 3
            // groups and 2 lists, the page keeps only 2 groups.
            it.groups = it.groups
                    .zip(undoWidgets)
                    .map { (group, widgets) ->
                        group.widgets = widgets
                        group
                    }
            pageFragment.applyPartialPage(it)
        }

        // The same undo lists are written into the base page, and applyPage redraws it in full.
        pageFragment.getPage(PageFragment.PageType.BASE)?.let {
            it.groups = it.groups
                    .zip(undoWidgets)
                    .map { (group, widgets) ->
                        group.widgets = widgets
                        group
                    }
            pageFragment.applyPage(it)
        }
    }
}

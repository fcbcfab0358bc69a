/*
 * Shows dialogs for intern link actions: a plain alert and a full-screen note editor. Both
 * continue the link's sequence through handleNextSequence. The alert continues on any dismissal.
 * The editor continues only after its save button stores the edited text in link.currentValue,
 * while closing it with the cross continues nothing.
 */
package nl.brileto.designtest.actions

import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import android.widget.EditText

import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.elements.MenuBar
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.DialogManager

class EventInsight {

    fun handleInternAlert(dependencies: ActionHandler.DepInjection) {
        val link = dependencies.link
        val activity = dependencies.activity

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(link.title)
        builder.setMessage(link.message)
        // The button needs no action of its own, since pressing it dismisses the dialog and
        // triggers the listener below.
        builder.setPositiveButton(link.close_text, { dialog, _ -> })
        // The listener is set on the shown dialog, so back presses and outside taps also advance
        // the sequence.
        builder.show().setOnDismissListener { link.handleNextSequence(dependencies.option_widget, dependencies.page_fragment, dependencies.activity) }
    }

    fun handleInternNoteEditor(dependencies: ActionHandler.DepInjection) {
        val link = dependencies.link
        val activity = dependencies.activity
        val pf: PageFragment? = dependencies.page_fragment
        val closestNode = dependencies.closestNode

        // Full-screen light theme without a title bar; the MenuBar in the inflated layout serves
        // as its header.
        val dialog = Dialog(activity, android.R.style.Theme_Light_NoTitleBar)


        val layout: View = activity.inflate(R.layout.intern_note_editor)

        val menu: MenuBar = layout.findByIdAndType(nl.eventinsight.app708.R.id.menu)
        val editText: EditText = layout.findByIdAndType(R.id.edit_note)



        editText.setText(link.currentValue)
        // Places the cursor after the existing text.
        editText.setSelection(link.currentValue.length)


        val menuStruct = MenuBar.MenuStructure(
                textColor = closestNode.colorWithName(Node.Colors.TopBarTextColor),
                backgroundColor = closestNode.colorWithName(Node.Colors.BrandBackgroundColor),
                clickEffect = AppColor.headerBackgroundColor(closestNode),
                title = link.title,
                leftButtons = listOf(MenuBar.MenuButton("cl-cross") { dialog.dismiss() }),
                rightButtons = if (link.save_button != null) listOf(MenuBar.MenuButton(link.save_button.icon) {
                    link.currentValue = editText.text.toString()
                    dialog.dismiss()
                    link.handleNextSequence(dependencies.option_widget, dependencies.page_fragment, dependencies.activity)
                }) else emptyList()
        )

        menu.update(menuStruct)


        dialog.setContentView(layout)
        dialog.show()
        DialogManager.registerNewDialog(dialog)
    }

    fun handleExternChat(dependencies: ActionHandler.DepInjection) {

    }

}

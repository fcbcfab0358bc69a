/*
 * Gathers the reaction popup's inputs, submits them through the save button's link, and then
 * closes the dialog. It takes the send-as value from the spinner, the typed message from the text
 * field and the stored image id, and writes them into that link's parameters. It then passes the
 * link to the widget, or to the page fragment's navigation when there is no widget. Invoking the
 * closure just calls save.
 */
package nl.brileto.designtest.actions

import android.app.Dialog
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import java.util.concurrent.atomic.AtomicReference
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInputSelectOptionParticle
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog

internal class EiInternReactionOpenPopupStructClosure2(
        private val link: Link,
        private val inflate: View,
        private val sendAsValues: MutableList<DataStructureEiInputSelectOptionParticle>,
        private val returnImageId: AtomicReference<String?>,
        private val widget: Widget?,
        private val dep: ActionHandler.DepInjection,
        private val alert: Dialog) : () -> Unit {

    override fun invoke() = save()

    fun save() {
        val it = link.saveButton
        if (it != null) {
            val sendAssIx = inflate.findViewById<Spinner>(R.id.popup_send_as_spinner).selectedItemId
            // With a single option the spinner is not used and the current value is sent
            val sendAsValue = when {
                sendAsValues.count() <= 1 -> link.sendAsCurrentValue ?: ""
                // The selected item id is used directly as an index into sendAsOptions, so item
                // ids must match positions. Long.MIN_VALUE means no row is selected, and the
                // current value is used instead.
                sendAssIx != Long.MIN_VALUE -> link.sendAsOptions[sendAssIx.toInt()].value
                else -> link.sendAsCurrentValue ?: ""
            }
            // The values are written into the save link's own parameter map, so they stay on that
            // link after this call.
            it.link.parameters[link.sendAsSubmitName] = sendAsValue
            it.link.parameters[link.messageSubmitName] = inflate.findViewById<EditText>(R.id.popup_main_content).text.toString()
            // The image is only sent when a submit name is set. A missing image id is sent as an
            // empty string.
            if (!link.imageSubmitName.isNullOrBlank()) {
                it.link.parameters[link.imageSubmitName] = returnImageId.get() ?: ""
            }
            if (widget != null) {
                widget.openLink(it.link)
            } else {
                dep.page_fragment.widgetRequestsNavigationToLinkWithoutWidget(it.link, true)
            }
        } else {
            AlmaLog.d("There is no saveButton on the EI Intern Reaction widget")
        }
        // Runs in both branches, so the dialog closes even when there is no save button.
        alert.dismiss()
    }
}

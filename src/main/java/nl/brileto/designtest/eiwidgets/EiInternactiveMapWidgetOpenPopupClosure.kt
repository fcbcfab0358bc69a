/*
 * Builds and shows a bottom sheet for one map shape item each time it runs, creating a new dialog
 * and inflated view on every call. Title and description are hidden when blank. The continue
 * button appears only when the item's link is defined, and a click on it goes to
 * PopupLinkClickListener, which receives this closure and the dialog.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.Button
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog

import nl.brileto.designtest.R
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiInteractiveMapShape
import nl.brileto.designtest.extensions.inflate

internal class EiInternactiveMapWidgetOpenPopupClosure(internal val widget: EiInternactiveMapWidget, private val view: View, internal val item: DataStructureEiInteractiveMapShape): Runnable {
    override fun run() {
        val dialog = BottomSheetDialog(view.context)
        val bsView = view.context.inflate(R.layout.interactive_map_bottomsheet)
        bsView.findViewById<TextView>(R.id.title).text = item.title
        bsView.findViewById<TextView>(R.id.description).text = item.description

        // isBlank treats empty and whitespace-only text alike, so a title of "  " is hidden even
        // though it was assigned above.
        if (item.title.isBlank()) bsView.findViewById<TextView>(R.id.title).visibility = View.GONE
        if (item.description.isBlank()) bsView.findViewById<TextView>(R.id.description).visibility = View.GONE

        if (item.link.isDefined) {
            bsView.findViewById<Button>(R.id.continue_button).visibility = View.VISIBLE
            bsView.findViewById<Button>(R.id.continue_button).text =
                if (widget.data.buttonTitle.isNotBlank()) widget.data.buttonTitle else view.context.getString(R.string.app_go_to_page)
            bsView.findViewById<Button>(R.id.continue_button).setOnClickListener(PopupLinkClickListener(this, dialog))
        } else {
            bsView.findViewById<Button>(R.id.continue_button).visibility = View.GONE
        }

        dialog.setContentView(bsView)
        dialog.show()
    }
}

/*
 * Handles the popup's continue button by dismissing the bottom sheet, logging a debug line, and
 * then opening the item's link through the owning widget.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetDialog

import nl.brileto.designtest.utilities.AlmaLog

internal class PopupLinkClickListener(private val popup: EiInternactiveMapWidgetOpenPopupClosure, private val dialog: BottomSheetDialog): View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        AlmaLog.d("ZOOOMING")
        popup.widget.openLink(popup.item.link)
    }
}

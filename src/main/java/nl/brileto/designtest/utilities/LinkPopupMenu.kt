/*
 * Subclasses AndroidX PopupMenu anchored to a view, adding no behaviour.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.view.View
import androidx.appcompat.widget.PopupMenu

class LinkPopupMenu(context: Context, anchor: View) : PopupMenu(
    context,
    anchor
)

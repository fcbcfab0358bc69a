/*
 * Builds a bottom sheet dialog from a layout and fills a scrollable vertical list with one
 * tappable row per item. Rows whose title equals current get an inverted ripple to mark the
 * selected entry. Tapping a row opens its link through the widget, then runs the item's callback
 * with its title, then cancels the dialog. show registers the dialog with DialogManager before
 * displaying it.
 */
package nl.brileto.designtest.utilities

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog

import org.jetbrains.anko.textColor

import nl.brileto.designtest.R
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Widget

class Dialogmaker(widget: Widget, items: List<DialogItems>, title: String = "", current: String = "", activity: Activity) {
    internal val dialog: BottomSheetDialog

    /**
     * callback defaults to doing nothing, so an item can simply open its link.
     */
    data class DialogItems(val title: String,
                           val link: Link,
                           val icon: String = "",
                           val callback: (title: String) -> Unit = {})

    init {
        val c = activity

        dialog = BottomSheetDialog(c)

        val inflatedLayout = activity.layoutInflater.inflate(R.layout.bottom_item_list, null)

        dialog.setContentView(inflatedLayout)

        // A blank title hides the whole title area instead of showing an empty header.
        if (title.isNotBlank()) {
            inflatedLayout.findViewById<TextView>(R.id.title).text = title
            inflatedLayout.findViewById<TextView>(R.id.title).textColor = AppColor.headerGrey().toInt()
            inflatedLayout.findViewById<RelativeLayout>(R.id.title_holder).visibility = View.VISIBLE
        } else {
            inflatedLayout.findViewById<TextView>(R.id.title).text = ""
            inflatedLayout.findViewById<RelativeLayout>(R.id.title_holder).visibility = View.GONE
        }


        val list = LinearLayout(c)
        list.orientation = LinearLayout.VERTICAL

        for (item in items) {
            val button = activity.layoutInflater.inflate(R.layout.bottom_item_list_button, null)

            // Matching is by exact title text, so every item sharing the current title is
            // highlighted.
            if (item.title == current) {
                button.setRipple(AppColor.lightgrey(), AppColor.white())
            } else {
                button.setRipple(AppColor.white(), AppColor.grey())
            }

            button.findViewById<ImageHolder>(R.id.button_icon).visibility = View.VISIBLE
            button.findViewById<ImageHolder>(R.id.button_icon).setIcon(item.icon, 30, AppColor.headerGrey())


            button.findViewById<TextView>(R.id.button_title).text = item.title
            button.findViewById<TextView>(R.id.button_title).textColor = AppColor.clickGrey().toInt()


            // The link opens before the callback runs, and the dialog is cancelled last.
            button.setOnClickListener {
                widget.openLink(item.link)
                item.callback(item.title)
                dialog.cancel()
            }

            list.addView(button)
        }

        // The list sits inside a ScrollView so long item lists stay reachable inside the content
        // frame.
        val scroll = ScrollView(c)
        scroll.addView(list)
        inflatedLayout.findViewById<FrameLayout>(R.id.content).addView(scroll)

    }

    fun show() {
        DialogManager.registerNewDialog(dialog)
        dialog.show()
    }


}

/*
 * Shows the page's floating action control. A multi-link with one to four items gets a speed-dial
 * menu of those items; otherwise a single button opens the link. With no float button, both
 * controls are hidden. Clicks in either form go to the fragment's
 * widgetRequestsNavigationToLinkWithoutWidget. Each call rebuilds the menu items and listeners, so
 * it can be run again when the page changes.
 */
package nl.brileto.designtest

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import nl.brileto.designtest.extensions.createNewRandomId
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Page
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AppColor

class PageFragmentObservableHandlersetHeaderClosure6(val pageFragment: PageFragment, val page: Page, val contrastColor: Int, val activity: Activity):
    Function2<Activity, View, Unit> {
    override fun invoke(hostActivity: Activity, view: View) {
        // Only the first float button on the page is used.
        val floatButton = this.page.floatButton.firstOrNull()
        val button = view.findViewById<FloatingActionButton>(R.id.bottom_float_button_home)
        val floatButtonMenu = view.findViewById<SpeedDialView>(R.id.bottom_float_button_menu)

        if (floatButton != null) {
            // For example, a multi-link with 3 items takes this branch, while one with 5 items, or
            // with none, falls to the single button.
            if (floatButton.link.equalsType(Link.Types.MultiLink) && floatButton.link.items.size < 5 && floatButton.link.items.isNotEmpty()) {
                button.hide()
                floatButtonMenu.show()

                // Each item gets a fresh view id to recognise it when clicked
                val pairs = floatButton.link.items.map {
                    // Each generated id is kept with its item, so the listener below can map a
                    // clicked action back to its link.
                    Pair(floatButtonMenu.createNewRandomId(), it)
                }

                // Opened, the main button shows a white icon on the contrast colour; closed, it
                // shows a black icon on white.
                floatButtonMenu.mainFabOpenedBackgroundColor = this.contrastColor
                floatButtonMenu.mainFabClosedBackgroundColor = AppColor.white().toInt()
                floatButtonMenu.setMainFabOpenedDrawable(IconFactory.getDrawable(activity, floatButton.icon, 40, AppColor.white()))
                floatButtonMenu.setMainFabClosedDrawable(IconFactory.getDrawable(activity, floatButton.icon, 40, AppColor.black()))
                floatButtonMenu.setOnActionSelectedListener { clickedItem ->
                    for ((id, item) in pairs) {
                        if (id == clickedItem.id) {
                            this.pageFragment.widgetRequestsNavigationToLinkWithoutWidget(link = item.link, isActionLink = false)
                        }
                    }
                    false
                }

                // Old action items are cleared first, so calling this again does not pile up
                // entries.
                floatButtonMenu.actionItems.forEach { floatButtonMenu.removeActionItem(it) }
                for ((id, item) in pairs) {

                    // Menu item icons are drawn at size 20 in grey, while the main icons use size
                    // 40.
                    val iconDrawable: Drawable? =
                        IconFactory.getDrawable(activity, item.icon, 20, AppColor.grey())

                    floatButtonMenu.addActionItem(SpeedDialActionItem.Builder(id, iconDrawable).setLabel(item.title).create())
                }
            } else {
                floatButtonMenu.hide()
                button.show()

                val iconDrawable =
                    IconFactory.getDrawable(activity, floatButton.icon, 40, AppColor.white())

                button.backgroundTintList = ColorStateList.valueOf(contrastColor)
                button.rippleColor = AppColor.white().toInt()
                button.setImageDrawable(iconDrawable)
                // The link is read from the captured float button when clicked, not from the page
                // at that moment.
                button.setOnClickListener {
                    val link = floatButton.link
                    this.pageFragment.widgetRequestsNavigationToLinkWithoutWidget(link = link, isActionLink = false)
                }
            }
        } else {
            button.hide()
            floatButtonMenu.hide()
        }
    }

}

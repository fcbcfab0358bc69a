/*
 * Shows a link's content in a bottom sheet dialog built from three LightPageFragment views in the
 * inflated layout. run checks for a MainActivity, then creates the dialog, wires its content,
 * registers it with DialogManager and shows it. openInternPopup tells the main fragment to load
 * the link. When that JSON arrives, the head fragment is filled from "top_group" and the bottom
 * fragment from "bottom_widgets". All three fragments share one link callback that dismisses the
 * sheet when a link asks for it, and each is handed to the base page with addToPopup.
 */
package nl.brileto.designtest.actions

import android.app.Activity
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.LightPageFragment
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.PageFragment
import nl.brileto.designtest.R
import nl.brileto.designtest.WidgetClassFinder
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.DialogManager

class InternPopop(val dep: ActionHandler.DepInjection) {
    val link: Link = dep!!.link
    val activity: Activity = dep!!.activity
    val page_fragment: PageFragment = dep!!.page_fragment

    fun run(){
        // MainActivity is needed because bottomSheetUrl is written on it when the JSON loads.
        // Otherwise this only logs and returns: no dialog is shown and handleOnDone is not called.
        if(activity !is MainActivity){
            AlmaLog.e(Exception("No MainActivity found"))
            return
        }

        val group_view = activity.getLayoutInflater().inflate(R.layout.bottom_holder_popup, null)
        val dialog = BottomSheetDialog(dep!!.activity)
        dialog.setContentView(group_view)
        val parent_view = group_view.getParent() as View
        val bottom_layout = BottomSheetBehavior.from(parent_view)
        // Peek height is in pixels, so the collapsed sheet already shows up to 2000 px of content.
        bottom_layout.setPeekHeight(2000)
        // Content is wired before the dialog is registered and shown.
        openInternPopup(group_view, dialog)
        DialogManager.registerNewDialog(dialog)
        dialog.show()
    }

    private fun openInternPopup(bottom_holder: View, dialog: BottomSheetDialog) {
        if (activity is MainActivity) {
            // Returns the link unchanged so the fragment still handles it. The sheet is dismissed
            // first only when shouldCloseBottomSheet is true.
            val lc = { lnk: Link ->
                if (lnk.shouldCloseBottomSheet()) {
                    dialog.dismiss()
                }
                lnk
            }
        
            val given_page_fragment = page_fragment
            val page = given_page_fragment?.getPage()
            val base_fragment = dep!!.page_fragment.getPage(PageFragment.PageType.BASE);
            // Runs before any of this sheet's fragments are passed to addToPopup below.
            base_fragment?.cleanPopups();

            bottom_holder.findViewById<LightPageFragment>(R.id.popupfragment).apply {
                setLinkCallback(lc)
                attachPageFragment(page_fragment)
                // Set before loadLink at the end, so the callback is in place when the JSON
                // arrives. bottomSheetUrl becomes "" when widget_holder or its url is missing.
                onJsonLoaded = { json ->
                    activity.bottomSheetUrl = json?.optJSONObject("widget_holder")?.optString("url") ?: ""

                    bottom_holder.findViewById<LightPageFragment>(R.id.popupfragment_head).apply {
                        setLinkCallback(lc)
                        // With top_group present, its widgets are built against the current page
                        // and loaded into the head. Without it, the head is emptied so no earlier
                        // widgets remain.
                        if (json.has("top_group")) {
                            AlmaLog.d("top groep " + json.getJSONObject("top_group").toString(2))
                            json.getJSONObject("top_group")
                                .getJSONObjectArray("widgets")
                                .map { jwidget -> WidgetClassFinder.apply(jwidget, page) }
                                .also { widgets ->
                                    attachPageFragment(this@InternPopop.page_fragment)
                                    loadWidgets(activity, widgets)
                                }
                        } else {
                            removeAllViews()
                        }
                        // Reached in both branches, so the head is always registered with the base
                        // page.
                        base_fragment?.addToPopup(bottom_holder.findViewById(R.id.popupfragment_head))
                    }

                    bottom_holder.findViewById<LightPageFragment>(R.id.popupfragment_bottom).apply {
                        setLinkCallback(lc)
                        // Bottom widgets come from widget_holder.page, falling back to the top-level page
                        (
                            json?.optJSONObject("widget_holder")?.optJSONObject("page")?.getJSONObjectArray("bottom_widgets")
                            ?:
                            json?.optJSONObject("page")?.getJSONObjectArray("bottom_widgets")
                            )?.let { bottom_group ->
                                bottom_group
                                    .map { item -> item.getJSONObjectArray("widgets") }
                                    .flatten()
                                    .map { jwidget -> WidgetClassFinder.apply(jwidget, page) }
                                    .also { widgets ->
                                        attachPageFragment(this@InternPopop.page_fragment)
                                        // Widgets from all bottom_widgets groups arrive as one
                                        // flat list, in group order: groups holding 2 and 3
                                        // widgets give 5.
                                        loadWidgets(activity, widgets)
                                    }
                            }?:run {
                                // Runs only when neither JSON path has bottom_widgets, clearing
                                // the bottom fragment.
                                removeAllViews()
                            }
                        base_fragment?.addToPopup(bottom_holder.findViewById(R.id.popupfragment_bottom))
                    }
                }
                // Starts the load whose result triggers onJsonLoaded above.
                loadLink(link, activity, page)
                base_fragment?.addToPopup(bottom_holder.findViewById(R.id.popupfragment))
            }
            // Called right after the load starts, not after the JSON arrives.
            ActionHandler.handleOnDone(dep)
        }
    }
}

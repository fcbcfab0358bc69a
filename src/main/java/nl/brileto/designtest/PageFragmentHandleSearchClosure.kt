/*
 * Turns the page header into a search bar when a link's search action runs inside a MainActivity.
 * It copies the menu controller's current header state and replaces its colours, placeholder,
 * search callbacks and right-hand icons. The first time only, focus work is posted to the search
 * field. Whether or not a header state exists, a link interceptor bound to the search field and
 * activity is installed. The page background is then reapplied from the fragment's base page.
 */
package nl.brileto.designtest

import android.app.Activity
import android.view.View
import android.widget.EditText
import nl.brileto.designtest.extensions.findByIdAndType
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Translations

/**
 * Used as an (Activity, View) action and holds the fragment and link it works on.
 */
class PageFragmentHandleSearchClosure(val pageFragment: PageFragment, val link: Link):
    Function2<Activity, View, Unit> {
    override fun invoke(activity: Activity, view: View) {
        // Any other activity type makes the whole call do nothing.
        if (activity is MainActivity) {
            
            val menuController = this.pageFragment.menuController
            val current = menuController?.current

            // The search field is looked up before the null check because both the posted focus
            // task and the link interceptor below need it.
            val editText = view.findByIdAndType<EditText>(nl.eventinsight.app708.R.id.header_search_field)
            // With no current header state the header is left as it is, but the interceptor and
            // background steps below still run.
            if (current != null) {
                // Turn the header into a search bar
                this.pageFragment.menuController?.update(
                    current.copy(
                        backgroundColor = this.pageFragment.parentNode?.colorWithName(Node.Colors.BrandBackgroundColor)
                            ?: AppColor.grey(),
                        foregroundColor = this.pageFragment.parentNode?.headerTextColor()
                            ?: AppColor.white(),
                        showSearch = true,
                        searchPlaceHolder = Translations.getString(
                            activity,
                            nl.brileto.designtest.R.string.app_search
                        ),
                        searchUpdateCallback = PageFragmentHandleSearchUpdateClosure1x1(this, activity),
                        searchCurrent = PageFragmentHandleSearchUpdateClosure1x2(this, this.pageFragment),
                        rightIcon = null,
                        rightIcons = emptyList()
                    )
                )

                // Only the first time the search header is shown
                if (!this.pageFragment.hasSearchBeenFocusedBefore) {
                    this.pageFragment.hasSearchBeenFocusedBefore = true
                    // post defers the focus task to the field's message queue, after the current
                    // work, and the flag set just before keeps it from being queued on later
                    // calls.
                    editText.post(PageFragmentHandleSearchClosure1x1(editText, activity))
                }
            }
            
            // Set on every call, so it replaces any interceptor that was installed before.
            this.pageFragment.linkInterceptor = PageFragmentHandleSearchClosure1x2(editText, activity)
            val basePage = this.pageFragment.basePage
            // A null base page leaves the background unchanged.
            if (basePage != null) {
                this.pageFragment.setBackground(basePage)
            }
        }
    }
}

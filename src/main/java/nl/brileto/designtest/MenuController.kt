/*
 * Styles a page header from a MenuControllerData value: app bar, titles, search field, back
 * button, right-hand icon buttons, progress bar, tab bar, status bar and task description. update
 * is the central entry point. It always refreshes the top-left badge, then returns early when the
 * new style equals current; otherwise it stores the style and restyles every view. setColors
 * builds a new style from a Node's colours and passes it through update. update sets
 * transparent_mode and current, which setScrollY and createIcons read afterwards, so update must
 * run before them for the header to fade and size its icons correctly.
 */
package nl.brileto.designtest

import android.app.Activity
import android.app.ActivityManager
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.google.android.material.appbar.AppBarLayout

import nl.brileto.designtest.elements.AlmaEditText
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.CircleButton
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.hideKeyboard
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.extensions.setAppColor
import nl.brileto.designtest.extensions.setCircleRipple
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.datastructures.TopLeftBadge

import org.greenrobot.eventbus.EventBus


/**
 * Views looked up with a non-nullable type are expected to exist in base_view; app_bar_layout,
 * pagefragment_comp and background_for_elements_frame are looked up as nullable and skipped when
 * absent.
 */
class MenuController(val base_view: View, val activity: Activity) {

    /**
     * Set by update. It is true for the styles "transparent" and "padding-transparent", and is
     * read by setScrollY and createIcons.
     */
    var transparent_mode = false
    /**
     * True only for "padding-transparent". In that style the content still sits below the app bar
     * and the app bar keeps its background colour.
     */
    var transparent_padding = false

    /**
     * The last style applied. update compares a new style to it by equality to skip redundant
     * restyling.
     */
    var current = MenuControllerData()


    /**
     * Elevation in dp, converted to pixels before use. setScrollY scales it by the fade alpha.
     */
    val shadow_depth = 2f
    /**
     * Scroll distance over which the transparent header fades in; at scrollY 50 the alpha is
     * 50/200 = 0.25.
     */
    val max_scroll = 200

    fun setColors(node: Node) {
        // Copies the six node colours positionally into the leading constructor slots of a copy of
        // current, keeping the other fields. The result goes through update, so it is ignored if
        // nothing changed.
        update(current.copy(node.colorWithName(Node.Colors.TopBarColor), node.colorWithName(Node.Colors.BackgroundColor), node.colorWithName(Node.Colors.ContrastColor), node.headerTextColor(), node.colorWithName(Node.Colors.BaseColor), node.colorWithName(Node.Colors.SelectedTabBackgroundColor)))
    }

    fun update(style: MenuControllerData) {
        // The badge is handled before the equality check, so a new sticky TopLeftBadge event shows
        // up even when the style is unchanged.
        val badge = EventBus.getDefault().getStickyEvent(TopLeftBadge::class.java)
        if (AppController.is_eventinsight() && style.backIcon == "md_menu" && badge != null && badge.label > 0) {
            base_view.findViewById<BadgeIcon>(R.id.left_top_badge).visibility = View.VISIBLE
            // Counts above 99 are capped: a label of 42 shows "42", and 100 or more shows "99+".
            val label = if (badge.label < 100) badge.label.toString() else "99+"
            base_view.findViewById<BadgeIcon>(R.id.left_top_badge).setSettings(BadgeIcon.Settings(title = label, background_color = AppColor.red(), border_width = 0, text_color = AppColor.white(), horizontal_padding_dp = 4f))
        } else {
            base_view.findViewById<BadgeIcon>(R.id.left_top_badge).visibility = View.GONE
        }


        // Everything below runs only when the style actually differs from the last one applied.
        if (current == style) {
            return
        }
        AlmaLog.d("MENU UPDATE ${style.hashCode()}")
        current = style
        transparent_mode = style.style == "transparent" || style.style == "padding-transparent"
        transparent_padding = style.style == "padding-transparent"

        val appBarLayout = base_view.findViewById<View?>(nl.eventinsight.app708.R.id.app_bar_layout)

        if (!transparent_mode && !transparent_padding) {
            appBarLayout?.setOnClickListener(MenuControllerUpdateClosure)
        }

        // Builds layout params for the content container so it fills the width and sits above
        // bottom_items.
        val layout = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT)

        // The start/end rules mirror left/right for right-to-left layouts. They are only added on
        // API 17 and up, where those rules exist.
        if (Build.VERSION.SDK_INT >= 17) {
            layout.addRule(RelativeLayout.ALIGN_PARENT_START)
            layout.addRule(RelativeLayout.ALIGN_PARENT_END)
        }
        layout.addRule(RelativeLayout.ABOVE, nl.eventinsight.app708.R.id.bottom_items)

        // With plain "transparent", the content is pinned to the parent top so it scrolls under
        // the see-through header. Every other style places it below the app bar.
        if (transparent_mode && !transparent_padding) {
            layout.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        } else {
            layout.addRule(RelativeLayout.BELOW, nl.eventinsight.app708.R.id.app_bar_layout)
        }
        base_view.findViewById<CoordinatorLayout?>(nl.eventinsight.app708.R.id.pagefragment_comp)?.layoutParams = layout

        if (style.progress > 0) {

            base_view.findViewById<FrameLayout>(R.id.progress_holder).visibility = View.VISIBLE
            base_view.findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE

            // Nodig zodat we de holder includen in de eerste elke render.
            base_view.findViewById<View>(R.id.progress_bar).post {
                // measuredWidth is only valid after layout, hence the post. With a holder 400 px
                // wide and progress 0.25, the bar becomes 100 px.
                val size = ((base_view.findViewById<FrameLayout>(R.id.progress_holder).measuredWidth * style.progress).toInt())
                base_view.findViewById<View>(R.id.progress_bar).layoutParamsSetSize(size)
            }
        } else {
            base_view.findViewById<FrameLayout>(R.id.progress_holder).visibility = View.GONE
            base_view.findViewById<View>(R.id.progress_bar).visibility = View.GONE
        }

        appBarLayout?.let {
            // The shadow appears only on a non-transparent header whose style allows it.
            // setScrollY later recomputes it on scroll.
            if (!transparent_mode && style.allow_shadow) {
                ViewCompat.setElevation(it, activity.convertDpToPixel(shadow_depth).toFloat())
            } else {
                ViewCompat.setElevation(it, 0f)
            }
        }

        base_view.findViewById<FrameLayout?>(nl.eventinsight.app708.R.id.background_for_elements_frame)?.let {
            val params = it.layoutParams
            // The app bar scrolling behaviour is attached unless the style is plain "transparent".
            // This code does not remove it.
            if ((!transparent_mode || transparent_padding) && params is CoordinatorLayout.LayoutParams) {
                params.setBehavior(AppBarLayout.ScrollingViewBehavior())
                it.setLayoutParams(params)
                it.requestLayout()
            }
        }

        // Only plain "transparent" clears the app bar background; "padding-transparent" keeps
        // style.backgroundColor.
        appBarLayout?.setAppColor(if (transparent_mode && !transparent_padding) AppColor.transparent() else style.backgroundColor)

        // Both transparent styles clear the title background, which setScrollY then fades toward
        // white as the page scrolls.
        base_view.findViewById<RelativeLayout>(R.id.header_background_title).setAppColor(if (transparent_mode) AppColor.transparent() else style.baseColor)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = activity.window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // The status bar colour is forced to black when is_eventinsight(); otherwise it comes
            // from style.statusBarColor().
            window.statusBarColor = if (AppController.is_eventinsight()) Color.BLACK else style.statusBarColor().toInt()
        }

        // In transparent mode the text is black, so it stays readable over the white background
        // that fades in.
        var textColor = if (transparent_mode) {
            AppColor.black()
        } else {
            style.textColor
        }

        // A title of "Default Page" is shown as an empty title.
        var titlestring = if (style.title == "Default Page") "" else style.title

        // The big title is used only for the "big" style with a non-blank title. Otherwise the
        // text goes to header_title; the final visibility is settled further down.
        if (style.style == "big" && !titlestring.isBlank()) {
            //handle topbar
            base_view.findViewById<TextView>(R.id.header_big_title).setText(titlestring)
            base_view.findViewById<TextView>(R.id.header_big_title).setTextColor(textColor.toInt())
        } else {
            base_view.findViewById<TextView>(R.id.header_title).setText(titlestring)
            base_view.findViewById<TextView>(R.id.header_title).setTextColor(textColor.toInt())
        }

        if (style.subTitle.isBlank()) {
            base_view.findViewById<TextView>(R.id.header_sub_title).visibility = View.GONE
        } else {
            base_view.findViewById<TextView>(R.id.header_sub_title).visibility = View.VISIBLE
            base_view.findViewById<TextView>(R.id.header_sub_title).setTextColor(textColor.toInt())
            base_view.findViewById<TextView>(R.id.header_sub_title).setText(style.subTitle)
        }

        base_view.findViewById<ImageHolder>(R.id.header_right_search_button).setImage("md-search", textColor.toInt())
        createIcons(style, textColor)
        base_view.findViewById<ImageHolder>(R.id.header_search_clear).setImage(style.clearIcon, textColor.toInt())
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).setHint(style.searchText)
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).setTextColor(textColor.toInt())
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).setHintTextColor(textColor.halfAlpha().toInt())
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).setBackgroundColor(Color.TRANSPARENT)

        // A tap on a field that still has text only clears it. A tap on an already blank field
        // also drops focus, hides the keyboard and fires searchUpdateCallback, so closing search
        // takes two taps.
        base_view.findViewById<ImageHolder>(R.id.header_search_clear).setOnClickListener {
            if (base_view.findViewById<AlmaEditText>(R.id.header_search_field).text!!.isBlank()) {
                base_view.findViewById<AlmaEditText>(R.id.header_search_field).setText("")
                base_view.findViewById<AlmaEditText>(R.id.header_search_field).clearFocus()
                activity.hideKeyboard()
                style.searchUpdateCallback?.onAction(it)
            } else {
                base_view.findViewById<AlmaEditText>(R.id.header_search_field).setText("")
            }
        }
        // The whole title header is hidden in the "fullscreen" page mode.
        base_view.findViewById<RelativeLayout>(R.id.header_background_title).setIsVisibleBool(style.pageMode != "fullscreen")

        // Update Tabbar visibility

        if (activity is MainActivity) {
            // With no authentication result the tab count is 0, so the tab bar stays hidden.
            val tabs = activity.authenticationResult?.tabs?.size ?: 0
            if (style.pageMode !in listOf("fullscreen", "dialog") && tabs > 1) { // Don't show if there is only one tab.
                activity.tabManager.show()
            } else {
                activity.tabManager.hide()
            }
        }

        // The header_search_holder visibility set here can be overridden by the
        // searchQueryCallbackHolder check below, so the order of these blocks matters.
        if (style.searchEnabled) {
            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.VISIBLE
            base_view.findViewById<ImageHolder>(R.id.header_search_clear).visibility = View.VISIBLE
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).visibility = View.VISIBLE
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).setHint(style.searchText)
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).setFocusable(true)
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).setLongClickable(true)
            base_view.findViewById<TextView>(R.id.header_title).visibility = View.GONE
        } else {
            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.GONE
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).visibility = View.GONE
            base_view.findViewById<ImageHolder>(R.id.header_search_clear).visibility = View.GONE
            base_view.findViewById<TextView>(R.id.header_title).visibility = View.VISIBLE
        }

        // A search button also forces header_right_top_holder visible, even when createIcons hid
        // it because there were no menu items.
        if (style.searchButtonClick != null) {
            base_view.findViewById<LinearLayout>(R.id.header_right_search_holder).setOnClickListener { style.searchButtonClick?.onAction(base_view.findViewById<LinearLayout>(R.id.header_right_search_holder)) }
            base_view.findViewById<LinearLayout>(R.id.header_right_search_holder).visibility = View.VISIBLE

            base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).visibility = View.VISIBLE
        } else {
            base_view.findViewById<LinearLayout>(R.id.header_right_search_holder).visibility = View.GONE
        }

        if (style.backCallback != null) {
            // A blank backIcon falls back to "md-arrow-back".
            val icon = if (style.backIcon.isBlank()) "md-arrow-back" else style.backIcon

            // Transparent mode uses a smaller button (24/38) on a white circle so it stays visible
            // over content. The normal header uses 28/60 on a transparent background.
            base_view.findViewById<CircleButton>(R.id.header_back_img).setSettings(CircleButton.SettingsIcon(inner_size = if (transparent_mode) 24f else 28f, outer_size = if (transparent_mode) 38f else 60f,
                    icon = icon, text_color = textColor, background = if (transparent_mode) AppColor.white() else AppColor.transparent()))

            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).visibility = View.VISIBLE
            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).setCircleRipple(AppColor.white())

            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).setOnClickListener(MenuControllerUpdateClosure5(style))
        } else {
            base_view.findViewById<FrameLayout>(R.id.header_back_img_holder).visibility = View.GONE
            base_view.findViewById<CircleButton>(R.id.header_back_img).setBackgroundColor(AppColor.transparent().toInt())
        }


        // The search row is shown whenever a query callback exists, regardless of searchEnabled.
        // Without one, the row is hidden.
        if (style.searchQueryCallbackHolder != null) {
            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.VISIBLE
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).setSingleOnChangeListener(MenuControllerUpdateClosure6(style))
            base_view.findViewById<AlmaEditText>(R.id.header_search_field).setOnEditorActionListener(MenuControllerUpdateClosure7(style))
        } else {
            base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility = View.GONE
        }


        // Title visibility is derived last from the final state of the search row: if search is
        // showing, both titles hide; otherwise only the title matching the style shows.
        if (base_view.findViewById<LinearLayout>(R.id.header_search_holder).visibility != View.GONE) {
            base_view.findViewById<TextView>(R.id.header_title).setIsVisibleBool(false)
            base_view.findViewById<TextView>(R.id.header_big_title).setIsVisibleBool(false)
        } else {
            if (style.style == "big") {
                base_view.findViewById<TextView>(R.id.header_title).setIsVisibleBool(false)
                base_view.findViewById<TextView>(R.id.header_big_title).setIsVisibleBool(true)
            } else {
                base_view.findViewById<TextView>(R.id.header_title).setIsVisibleBool(true)
                base_view.findViewById<TextView>(R.id.header_big_title).setIsVisibleBool(false)
            }
        }

        val icon = ContextCompat.getDrawable(activity, R.drawable.ic_launcher) as BitmapDrawable

        // ORing with 0xFF000000 forces full opacity on the recents colour, so a base colour of
        // 0x00336699 becomes 0xFF336699.
        val desc = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ActivityManager.TaskDescription(activity.title.toString(), icon.bitmap, 0xFF000000.toInt() or style.baseColor.toInt()) else null

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && desc != null) {
            activity.setTaskDescription(desc)
        }

        // This runs last and replaces the searchText hint set earlier. searchHint wins when
        // non-blank; otherwise the app_search string is used.
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).hint = if (!style.searchHint.isBlank()) style.searchHint else activity.getString(R.string.app_search)
    }

    /**
     * Rebuilds the right-hand buttons from scratch on each call. Items flagged floating_android
     * are skipped, and each remaining item gets a 52 dp ripple frame with a centred CircleButton
     * and an 8 dp right margin.
     */
    fun createIcons(style: MenuControllerData, textColor: AppColor) {
        base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).removeAllViews()
        if (style.menuItems.isNotEmpty()) {
            base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).visibility = View.VISIBLE
            for (icon_name in style.menuItems) {
                if (!icon_name.floating_android) {
                    val circle = CircleButton(base_view.context, null)
                    // The icon sizes match the back button: 24/38 with a white circle in
                    // transparent mode, otherwise 28/52 on a transparent background.
                    circle.setSettings(CircleButton.SettingsIcon(inner_size = if (transparent_mode) 24f else 28f, outer_size = if (transparent_mode) 38f else 52f,
                            icon = icon_name.icon, text_color = textColor, background = if (transparent_mode) AppColor.white() else AppColor.transparent()))
                    circle.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER }
                    val frame = FrameLayout(base_view.context)
                    frame.addView(circle)
                    val size = base_view.context.convertDpToPixel(52f)
                    frame.layoutParams = LinearLayout.LayoutParams(size, size).apply {
                        rightMargin = base_view.context.convertDpToPixel(8f)
                        gravity = Gravity.CENTER_VERTICAL
                    }
                    frame.setCircleRipple(AppColor.white())
                    // Each visible item's link is queued with Async while its button is built,
                    // before any tap.
                    Async.addToQueue(icon_name.link, activity)
                    frame.setOnClickListener(MenuControllerCreateIconsInlinedForEachLambda1(icon_name, circle, this, textColor, style))
                    base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).addView(frame)
                }
            }
        } else {
            base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).visibility = View.GONE
            base_view.findViewById<LinearLayout>(R.id.header_right_top_holder).setOnClickListener(MenuControllerCreateIconsClosure2)
        }
    }

    fun setQueryString(query: String) {
        // Replaces the search field text with the given query.
        base_view.findViewById<AlmaEditText>(R.id.header_search_field).setText(query)
    }

    /**
     * The fade applies only in transparent mode and uses the transparent_mode and current values
     * stored by the last update.
     */
    fun setScrollY(scrollY: Int) {
        val appbar = base_view.findViewById<View?>(nl.eventinsight.app708.R.id.app_bar_layout)
        if (transparent_mode) {
            // Alpha grows linearly with scroll and is capped at 1: scrollY 100 gives 0.5, and 300
            // gives 1.0.
            val alpha = if (scrollY < max_scroll) (scrollY.toDouble() / max_scroll.toDouble()) else 1.0
            base_view.findViewById<RelativeLayout>(R.id.header_background_title).setAppColor(AppColor.white().setAlpha(alpha))
            base_view.findViewById<TextView>(R.id.header_title).alpha = alpha.toFloat()
            base_view.findViewById<TextView>(R.id.header_big_title).alpha = alpha.toFloat()

            appbar?.let {
                if (current.allow_shadow) {
                    // The shadow scales with the fade, so at alpha 0.5 the elevation is 1 dp.
                    ViewCompat.setElevation(it, activity.convertDpToPixel(alpha.toFloat() * shadow_depth).toFloat())
                } else {
                    ViewCompat.setElevation(it, 0f)
                }
            }
        } else {
            // Restores full title opacity left over from a transparent page, and only writes it
            // when the value differs.
            if (base_view.findViewById<TextView>(R.id.header_title).alpha != 1f) {
                base_view.findViewById<TextView>(R.id.header_title).alpha = 1f
                base_view.findViewById<TextView>(R.id.header_big_title).alpha = 1f
            }

            appbar?.let {
                if (current.allow_shadow) {
                    ViewCompat.setElevation(it, activity.convertDpToPixel(shadow_depth).toFloat())
                } else {
                    ViewCompat.setElevation(it, 0f)
                }
            }
        }
    }
}

/*
 * Draws a row of equal-width tab slots. Each slot gets two cross-fading icon images and an
 * optional red count badge, and a highlight block slides under the selected slot; taps are
 * reported through select or reselect callbacks. updateButtons rebuilds every child view and
 * installs the touch handler, and paintUpdate then lays out and animates all children from the
 * shared tabs list and current_selected. Changes to selection or badges show only once paintUpdate
 * runs, which selectAndPaintView, setBadge and onMeasure each trigger. Colors must be set before
 * updateButtons, because the icons and the ripple read them only there.
 */
package nl.brileto.designtest.elements

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import me.leolin.shortcutbadger.ShortcutBadger

import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.saveTransformToInt
import nl.brileto.designtest.extensions.setColor
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.datastructures.TabDescription

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.childrenSequence

@SuppressLint("ClickableViewAccessibility")
class CustomBottomBar(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {
    /**
     * Icon width and height in pixels; paintUpdate also derives the badge size and all icon and
     * badge positions from it.
     */
    private val iconsize = context.convertDpToPixel(30.0f)
    /**
     * Animation duration in milliseconds for repaints that are not instant.
     */
    private var speed: Long = 200
    private var tabs: List<Tab> = listOf()
    var icon_highlight: AppColor = AppColor.black()
    var icon_lowlight: AppColor = AppColor.black()
    var background_highlight: AppColor = AppColor.red()
    var background_lowlight: AppColor = AppColor.grey()
    /**
     * Last "widthSpec,heightSpec" pair seen by onMeasure, used to skip repeated repaints.
     */
    var lastupdate: String = ""
    private var selected_view: View? = null
    private var ripple_view: View? = null
    /**
     * Index of the highlighted tab; it is not range-checked against tabs.
     */
    private var current_selected: Int = 0

    private var selectCallback: (index: Int) -> Unit = {}
    private var reselectCallback: (index: Int) -> Unit = {}

    fun setColor(background: AppColor, ripple: AppColor) {
        setRipple(background, ripple)
    }

    fun getCurrentTabIndex(): Int {
        return current_selected
    }

    fun updateButtons(new_tabs: List<TabDescription>) {
        // Children are added in draw order: the highlight block first so it sits under the icons,
        // the ripple overlay last across the whole bar, and badges later still from paintUpdate.
        removeAllViews()

        selected_view = View(context)
        selected_view?.setBackgroundColor(background_highlight.toInt())
        addView(selected_view)

        new_tabs.forEach { Async.addToQueue(it.link, context) }

        tabs = new_tabs.map {
            val hi_img = createIconView(it, icon_highlight, true)
            val lo_img = createIconView(it, icon_lowlight, false)

            // Both images start transparent and GONE. paintUpdate fades in the matching one and
            // makes both visible only after their first move, so they never flash at the top-left
            // corner.
            hi_img.alpha = 0f
            lo_img.alpha = 0f
            hi_img.visibility = View.GONE
            lo_img.visibility = View.GONE
            addView(hi_img)
            addView(lo_img)


            Tab(it, hi_img, lo_img)
        }

        setOnTouchListener { v, event ->
            val x = event.x.toInt()
            val y = event.y
            val w = v.width
            // The tapped slot is the x position divided by the slot width. For example, a width of
            // 1000 with 4 tabs gives 250 px slots, so a release at x 620 selects index 2.
            val newWidth = w / tabs.size
            val new_selected = x / newWidth

            // Action 1 is MotionEvent.ACTION_UP, so only the release acts; down and move events
            // are consumed without effect because the listener returns true.
            if (event.action == 1) {
                // Releasing the touch well above the bar puts the indicator back
                if (y >= -10) {
                    selected_view?.post {
                        // Posting defers the selection until after the current touch event
                        // finishes; tapping the already selected tab runs the reselect callback
                        // instead.
                        selectAndOpenTab(new_selected, new_selected == current_selected)
                    }
                } else {
                    selected_view?.animate()?.x((current_selected * newWidth).toFloat())
                }
            }
            true
        }

        ripple_view = View(context)
        ripple_view?.setRipple(AppColor.transparent(), icon_highlight)
        addView(ripple_view)

        // Width and height may still be 0 here; onMeasure repaints with real sizes once the
        // measure specs change.
        paintUpdate(width, height, true)
    }

    private fun createIconView(it: TabDescription, icon_highlight: AppColor, active: Boolean): ImageHolder {
        val imageview = ImageHolder(context, null)

        // A non-empty image takes precedence over icon glyphs; otherwise active picks between
        // active_icon and icon.
        if (it.image.isNullOrEmpty()) {
            imageview.setIcon(if (active) it.active_icon else it.icon, iconsize, icon_highlight)
        } else {
            imageview.setImage(it.image, icon_highlight.toInt())
        }

        imageview.layoutParams = FrameLayout.LayoutParams(iconsize, iconsize)
        return imageview
    }

    fun setBadge(index: Int, badgeValue: Int?) {
        // A null value leaves the badge unchanged and skips the repaint.
        if (badgeValue != null) {
            val tab = tabs.getOrNull(index)
            tab?.tab?.badge = badgeValue.toString()

            try {
                // The launcher badge shows the total of all tab badges, e.g. badges 3 and 2 give
                // 5, and a total of 0 or less clears it.
                val i = tabs.map { it.tab.badge.saveTransformToInt(0) }.sum()
                if (i > 0) {
                    ShortcutBadger.applyCount(context, i)
                } else {
                    ShortcutBadger.removeCount(context)
                }
            } catch (e: Exception) {
                AlmaLog.e(e)
            }
            paintUpdate(width, height, false)
        }
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }

    fun selectAndOpenTab(index: Int, reselect: Boolean) {
        // Selection is painted before the callback runs, so the callback already sees the new
        // getCurrentTabIndex.
        selectAndPaintView(index)
        if (reselect) {
            reselectCallback(index)
        } else {
            selectCallback(index)
        }
    }

    fun selectAndPaintView(index: Int) {
        current_selected = index
        paintUpdate(width, height, false)
    }

    fun setTabCallback(select: (index: Int) -> Unit, reselect: (index: Int) -> Unit) {
        selectCallback = select
        reselectCallback = reselect
    }

    fun paintUpdate(width: Int, height: Int, instant: Boolean) {
        // Posting runs the layout on a later UI pass, but it uses the width and height passed in
        // rather than the view's size at run time.
        post {
            val w: Int = width
            val h: Int = height

            if (tabs.isNotEmpty()) {
                // Worked numbers: w 1000, 4 tabs, iconsize 90 and h 168 give a slot width of 250,
                // so tab 1 is placed at x 250 + 125 - 45 = 330 and y 84 - 45 = 39.
                val newWidth: Int = w / tabs.size

                selected_view?.layoutParams = FrameLayout.LayoutParams(newWidth, h)
                selected_view?.animate()?.x((current_selected * newWidth).toFloat())

                ripple_view?.layoutParams = FrameLayout.LayoutParams(w, h)

                tabs.forEachIndexed { index, tab ->
                    val highlight_alpha = if (index == current_selected) 1f else 0f
                    val lowlight_alpha = if (index == current_selected) 0f else 1f

                    val currect_select: Int = current_selected

                    val newTabwiWidth = iconsize
                    val newTabheight = iconsize

                    val newX: Int = (index * newWidth) + (newWidth / 2) - (newTabwiWidth / 2)
                    val newY: Int = (h / 2) - (newTabheight / 2)

                    val hi_anim = tab.highlight.animate().x(newX.toFloat())
                    hi_anim.y(1f * newY).alpha(highlight_alpha).withEndAction {
                        tab.highlight.visibility = View.VISIBLE
                    }
                    hi_anim.duration = if (instant) 0 else speed
                    val lo_anim = tab.lowlight.animate().x(newX.toFloat())
                    lo_anim.y(1f * newY).alpha(lowlight_alpha).withEndAction {
                        tab.lowlight.visibility = View.VISIBLE
                    }
                    lo_anim.duration = if (instant) 0 else speed

                    // With iconsize 90 the badge is 52 px, placed at x 330 + 90 - 26 = 394 and y
                    // 39 - 17 = 22, overlapping the icon's top-right corner.
                    val badgeSize = (newTabheight / 1.7).toInt()
                    // Badge views are created lazily, once per Tab, and then reused; updateButtons
                    // drops them along with the old tabs.
                    if (tab.badge_view == null) {
                        val badgeview = createBadgeView(badgeSize)

                        addView(badgeview)
                        tab.badge_view = badgeview
                    }

                    val badgeview = tab.badge_view
                    badgeview?.let { bv ->
                        if (tab.tab.badge.isBlank() || tab.tab.badge == "0") {
                            badgeview.animate().alpha(0f).duration = if (instant) 0 else speed
                        } else {
                            val tv: TextView? = bv.childrenSequence().firstOrNull() as? TextView
                            tv?.text = tab.tab.badge
                            bv.animate().x(newX + newTabwiWidth - badgeSize / 2f).y((newY - badgeSize / 3) * 1f).duration = 0
                            badgeview.animate().alpha(1f).duration = if (instant) 0 else speed

                        }
                    }
                }
            } else {
                // With no tabs the whole bar is hidden, and show() must be called to bring it
                // back.
                hide()
            }
        }
    }

    /**
     * Builds a red oval frame holding one centered white TextView, which paintUpdate finds as the
     * frame's first child to set the count.
     */
    private fun createBadgeView(badgeSize: Int): FrameLayout {
        val signalFrame = FrameLayout(context)
        signalFrame.layoutParams = FrameLayout.LayoutParams(badgeSize, badgeSize)

        val shape = ShapeDrawable(OvalShape())
        shape.setColor(AppColor("#FF0000"))
        @Suppress("DEPRECATION")
        signalFrame.backgroundDrawable = shape

        val textView = TextView(context)
        textView.text = ""
        textView.textSize = 10f
        textView.setTextColor(AppColor.white().toInt())
        textView.gravity = Gravity.CENTER
        signalFrame.addView(textView)
        return signalFrame
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val w = View.MeasureSpec.getSize(widthMeasureSpec)
        val h = View.MeasureSpec.getSize(heightMeasureSpec)

        // Only repaint when the measure specs have changed
        val new = "$widthMeasureSpec,$heightMeasureSpec"
        // The bar repaints instantly only when either spec changes, so repeated measure passes
        // don't restart running animations.
        if (lastupdate != new) {
            lastupdate = new
            paintUpdate(w, h, true)
        }
    }

    /**
     * Pairs a tab description with its highlighted and dimmed images; badge_view stays null until
     * the first paintUpdate creates it.
     */
    data class Tab(val tab: TabDescription,
                   val highlight: ImageHolder,
                   val lowlight: ImageHolder,
                   var badge_view: View? = null)
}

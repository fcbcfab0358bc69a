package nl.brileto.designtest.eiwidgets

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.ei_startpage.view.viewpager

import kotlin.math.max

import nl.brileto.designtest.R
import nl.brileto.designtest.chat.models.ChatAuthUser
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiBadgeParticle
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiStartpage
import nl.brileto.designtest.eiwidgets.partials.DataStructureEiStartpageItem
import nl.brileto.designtest.elements.BadgeIcon
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.extensions.layoutParamsSetSize
import nl.brileto.designtest.link.ExternChatOverviewLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Async
import nl.brileto.designtest.utilities.FullscreenWidget
import nl.brileto.designtest.utilities.WidgetStyle

import org.jetbrains.anko.margin
import org.json.JSONObject

class EiStartpage(val obj: JSONObject, parent: Node?) : Widget(obj, parent), FullscreenWidget {
    var onchange : View.OnLayoutChangeListener?= null
    var previous: ViewPager.OnPageChangeListener? = null
    val data = DataStructureEiStartpage(obj)
    val hideTitles = obj.optBoolean("hide_titles", true)
    var chatCount = -1
    val minCount = -1
    val listenerKiller = ListnerKiller()

    init {
        if (data.buttons.any { it.badge?.isChatBadge ?: false && it.link is ExternChatOverviewLink }) {
            updateCount()
        }
    }

    val textColor = AppColor.textColor(this)
    val iconColor = AppColor.textColor(this)
    val inactiveDot = AppColor.grey()
    val activeDot = AppColor.highlightColor(this)
    val badgeColor = AppColor.contrastColor(this)
    val badgeTextColor = AppColor.backgroundColor(this)
    var hash = ""
    val perRow = 3
    var previousLines = 10

    inner class CustomPagerAdapter(private val mContext: Context, private var chunks: List<List<DataStructureEiStartpageItem>>, var size: Int, var nrLines: Int) : PagerAdapter() {
        var badgeMemory: Map<Int, String> = mapOf()

        fun updateChunks(newchunks: List<List<DataStructureEiStartpageItem>>) {
            badgeMemory = mapOf()
            chunks = newchunks
        }
        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val buttons = chunks[position]
            val inflater = LayoutInflater.from(mContext)
            val layout = inflater.inflate(R.layout.ei_startpage_page, collection, false)
            layout.findViewById<CardView>(R.id.card_view).setCardBackgroundColor(AppColor.backgroundColor(this@EiStartpage).toInt())
            layout.findViewById<CardView>(R.id.card_view).cardElevation =  10f
            val rows = buttons.chunked(perRow)
            for (i in 0.until(nrLines)) {
                val row = rows.getOrNull(i) ?: listOf()
                createRow(row, inflater, collection, layout)
            }

            collection.addView(layout)
            return layout
        }

        private fun createRow(rowitems: List<DataStructureEiStartpageItem>, inflater: LayoutInflater, collection: ViewGroup, layout: View) {
            val list = LinearLayout(mContext)
            list.orientation = LinearLayout.HORIZONTAL
            rowitems.forEach {
                createItem(inflater, collection, it, list)
            }
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size, 1.0f)
            layout.findViewById<LinearLayout>(R.id.rowholder).addView(list, params)
        }

        private fun createItem(inflater: LayoutInflater, collection: ViewGroup, itemData: DataStructureEiStartpageItem, list: LinearLayout) {
            if (!itemData.image.isBlank() && hideTitles) {
                val iconHolder2 = ImageHolder(collection.context, null)
                iconHolder2.setImage(itemData.image)
                val params = LinearLayout.LayoutParams(size, size)
                val padding = collection.context.convertDpToPixel(10f)
                iconHolder2.setPadding(padding, padding, padding, padding)
                list.addView(iconHolder2, params)
                iconHolder2.setOnClickListener {
                    itemClickListener(itemData)
                }
            } else {
                val itemView = inflater.inflate(R.layout.ei_startpage_item, collection, false)
                itemView.findViewById<ImageHolder>(R.id.icon).setIcon(itemData.icon, fallback_color = iconColor, size = 50)
                itemView.findViewById<TextView>(R.id.item_text).text = itemData.title
                itemView.findViewById<TextView>(R.id.item_text).setTextColor(textColor.toInt())
                val params = LinearLayout.LayoutParams(size, size)
                params.gravity = Gravity.CENTER
                itemView.setOnClickListener {
                    itemClickListener(itemData)
                }
                if (itemData.badge?.isChatBadge ?: false) {
                    val items = if (chatCount >= 0) {
                        chatCount
                    } else {
                        itemData.badge?.title?.toIntOrNull() ?: 0
                    }
                    setBadgeCount(itemData.badge, items.toString(), itemView)
                } else {
                    setBadgeCount(itemData.badge, itemData.badge?.title ?: "", itemView)
                }
                list.addView(itemView, params)
            }
        }

        override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
            collection.removeView(view as View)
        }

        override fun getCount(): Int {
            return chunks.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return null
        }

        private fun setBadgeCount(startnodebadge: DataStructureEiBadgeParticle?, number: String, view: View?) {
            if (number.isNotBlank() && number != "0") {
                view?.findViewById<BadgeIcon>(R.id.ei_startpage_badge)?.visibility = View.VISIBLE
                val badge = startnodebadge?.obj
                val newbadge = if (badge != null) {
                    badge.put("title", number)
                    DataStructureEiBadgeParticle(badge)
                } else {
                    val obj = JSONObject()
                    obj.put("title", number)
                    obj.put("background_color", badgeColor)
                    obj.put("color", badgeTextColor)
                    DataStructureEiBadgeParticle(obj)
                }
                view?.findViewById<BadgeIcon>(R.id.ei_startpage_badge)?.setParticle(newbadge, WidgetStyle(), this@EiStartpage)
            } else {
                view?.findViewById<BadgeIcon>(R.id.ei_startpage_badge)?.visibility = View.GONE
            }
        }
        override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

        override fun getItemPosition(`object`: Any): Int = PagerAdapter.POSITION_NONE

    }

    private fun updateViewSize(height: Int, width: Int, customPagerAdapter: CustomPagerAdapter, view: View, dotMinSize: Int) {
        if (height > 0 && width > 0) {
            val newRows = max(1, height / (width / perRow))
            val perPage = newRows * perRow
            val newhash = "$width-$height-$newRows-$perPage"
            if (hash != newhash) {
                if (newRows <= previousLines) {
                    previousLines = newRows
                    val temp = data.buttons.chunked(perPage)
                    customPagerAdapter.updateChunks(temp)
                    customPagerAdapter.size = width / perRow
                    customPagerAdapter.nrLines = newRows
                    customPagerAdapter.notifyDataSetChanged()
                    hash = newhash
                    renderDots(temp.size, view, dotMinSize)
                }
            }
        }
    }

    private fun renderDots(pages: Int, view: View, dotMinSize: Int) {
        view.findViewById<LinearLayout>(R.id.dotHolder).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.dotHolder).removeAllViewsInLayout()
        val ovals = mutableListOf<FrameLayout>()
        repeat(pages) {
            val layout = FrameLayout(view.context)
            val shape = GradientDrawable()
            shape.setColor(inactiveDot.toInt())
            shape.shape = GradientDrawable.OVAL
            layout.background = shape
            val params = LinearLayout.LayoutParams(dotMinSize, dotMinSize, 1.0f)
            params.gravity = Gravity.CENTER
            params.margin = 20
            view.findViewById<LinearLayout>(R.id.dotHolder).addView(layout, params)
            ovals.add(layout)
        }
        view.findViewById<LinearLayout>(R.id.dotHolder).invalidate()
        view.findViewById<LinearLayout>(R.id.dotHolder).visibility = View.VISIBLE
        previous?.let { view.findViewById<ViewPager>(R.id.viewpager).removeOnPageChangeListener(it) }
        previous = object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
                onPageSelected(p0 + if (p1 > 0.5f) {
                    1
                } else {
                    0
                })
            }

            override fun onPageScrollStateChanged(p0: Int) {

            }

            override fun onPageSelected(page: Int) {
                for (i in 0..(ovals.size - 1)) {
                    val point = ovals[i]
                    if (i == page) {
                        val shape = GradientDrawable()
                        shape.setColor(activeDot.toInt())
                        shape.shape = GradientDrawable.OVAL
                        point.background = shape
                    } else {
                        val shape = GradientDrawable()
                        shape.setColor(inactiveDot.toInt())
                        shape.shape = GradientDrawable.OVAL
                        point.background = shape
                    }
                }
            }
        }
        previous?.onPageSelected(view.findViewById<ViewPager>(R.id.viewpager).currentItem)
        view.findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(previous!!)
    }

    override fun configureView(view: View) {
        view.findViewById<ImageHolder>(R.id.header).setImage(data.headerImage)
        data.buttons.forEach {
            Async.addToQueue(it.link, view.context)
        }
        hash = ""
        val dotMinSize = view.context.convertDpToPixel(10f)
        val adapter = if (view.viewpager.adapter is CustomPagerAdapter) {
            view.viewpager.adapter as CustomPagerAdapter
        } else {
            val ad = CustomPagerAdapter(view.context, listOf<List<DataStructureEiStartpageItem>>(), 200, 3)
            view.viewpager.adapter = ad
            ad
        }

        // space kept free below the pages for the dot indicator
        val dotSpace = view.context.convertDpToPixel(20f)
        val onchange = View.OnLayoutChangeListener { _, left, top, right, bottom, _, _, _, _ ->
            updateViewSize(bottom - top - dotSpace, right - left, adapter, view, dotMinSize)
        }
        this.onchange = onchange
        view.viewpager.addOnLayoutChangeListener(this.onchange)
    }

    override fun onDetach(view: View) {
        this.onchange?.let {
            view.viewpager.removeOnLayoutChangeListener(it)
            this.onchange = null
        }
        super.onDetach(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        listenerKiller.onDestroy()
    }

    fun updateCount() {
        ChatBuilder.getDatabase {
            it.success { (database, user) ->
                ChatAuthUser.getAuthUserContinous(database, listenerKiller, user.uid) { chatAuthUser ->
                    chatAuthUser.success { authUser ->
                        chatCount = authUser.conversations.sumOf { conversation -> conversation.unreadCount ?: 0 }
                        request_redraw()
                    }
                }
            }
        }
    }

    fun itemClickListener(itemData: DataStructureEiStartpageItem) {
        openLink(itemData.link)
    }

    override fun setRecyclerSize(width: Int, height: Int, before: List<Widget>, after: List<Widget>, view: View) {
        view.layoutParamsSetSize(height = height)
    }

    override fun viewResourceIdentifier(): Int = R.layout.ei_startpage
}

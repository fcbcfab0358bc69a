package nl.brileto.designtest.eiwidgets

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.chat.models.ChatMessage
import nl.brileto.designtest.chat.models.ChatOverviewDataHolder
import nl.brileto.designtest.chat.models.ChatOverviewDataThread
import nl.brileto.designtest.chat.models.ChatThread
import nl.brileto.designtest.chat.utilites.Utilities
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.elements.MaskableFrameLayout
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.setColoredCircle
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.extensions.setMaskShapeBasedOnName
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.Try

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Lists the chat conversations of the current user, newest message first.
 * The list comes from ChatOverviewDataThread as a sticky ChatOverviewDataHolder;
 * tapping a conversation opens it in the chat screen.
 */
class EIChatOverviewWidget(val obj: JSONObject, parent: Node?) : Widget(obj, parent) {

    /** One conversation row: the thread, its unread count, the other party and the last message */
    class ChatThreadItem {
        var thread: ChatThread? = null
        var count: Int? = null
        var username: String? = null
        var image: String? = null
        var lastMessage: ChatMessage? = null
    }

    private var contents: Try<List<ChatThreadItem>>? = null

    override fun viewResourceIdentifier(): Int = R.layout.ei_chat_overview_widget

    override fun configureView(view: View) {
        val holder = view.findViewById<LinearLayout>(R.id.chat_holder)
        val status = view.findViewById<TextView>(R.id.chat_status)
        holder.removeAllViews()
        status.setTextColor(AppColor.textAltColor(this).toInt())

        when (val current = contents) {
            is Try.Success -> {
                status.visibility = View.GONE
                current.value
                    .filter { it.thread != null }
                    .sortedByDescending { it.lastMessage?.timestamp ?: 0L }
                    .forEach { holder.addView(createRow(view, it)) }
            }
            is Try.Fail -> {
                status.visibility = View.VISIBLE
                status.text = current.error.message ?: current.error.toString()
            }
            else -> {
                status.visibility = View.VISIBLE
                status.text = view.context.getString(R.string.app_loading)
            }
        }
    }

    private fun createRow(view: View, item: ChatThreadItem): View {
        val row = view.context.inflate(R.layout.ei_chat_overview_widget_item)

        row.findViewById<ImageHolder>(R.id.image).setImage(item.image ?: "")
        row.findViewById<MaskableFrameLayout>(R.id.imageMask).setMaskShapeBasedOnName("round")

        row.findViewById<TextView>(R.id.title).text = item.username ?: ""
        row.findViewById<TextView>(R.id.title).setTextColor(AppColor.textColor(this).toInt())

        val message = item.lastMessage
        row.findViewById<TextView>(R.id.subtitle).text = when {
            message == null -> ""
            message.type == "photo" -> "\uD83D\uDCF7"
            else -> message.content
        }
        row.findViewById<TextView>(R.id.subtitle).setTextColor(AppColor.textAltColor(this).toInt())

        row.findViewById<TextView>(R.id.time_text).text = if (message != null && message.timestamp > 0) Utilities.getHours(message.timestamp) else ""
        row.findViewById<TextView>(R.id.time_text).setTextColor(AppColor.textAltColor(this).toInt())

        val count = item.count ?: 0
        row.findViewById<TextView>(R.id.badge_text).setIsVisibleBool(count > 0)
        row.findViewById<TextView>(R.id.badge_text).text = count.toString()
        row.findViewById<TextView>(R.id.badge_text).setTextColor(AppColor.invertedTextColor(this).toInt())
        row.findViewById<TextView>(R.id.badge_text).setColoredCircle(AppColor.contrastColor(this))

        row.setRipple(this)
        row.setOnClickListener {
            val thread = item.thread
            val activity = activity
            if (thread != null && activity != null) {
                thread.startChatActivityForThread(activity, this)
            }
        }
        return row
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onChatOverviewData(event: ChatOverviewDataHolder) {
        contents = event.contents
        request_redraw()
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        ChatOverviewDataThread.startThread()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}

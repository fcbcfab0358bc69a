package nl.brileto.designtest.chat.utilites

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.ClipboardManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.stfalcon.frescoimageviewer.ImageViewer

import kotlin.math.max

import nl.brileto.designtest.R
import nl.brileto.designtest.chat.models.ChatMessage
import nl.brileto.designtest.chat.models.ChatThread
import nl.brileto.designtest.chat.models.ChatThreadGroup
import nl.brileto.designtest.chat.models.ChatThreadPersonal
import nl.brileto.designtest.chat.models.UserCache
import nl.brileto.designtest.elements.ImageHolder
import nl.brileto.designtest.extensions.convertDpToPixel
import nl.brileto.designtest.support.icons.IconFactory
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

class ChatAdapter(private val mContext: Context,
                  val database: FirebaseDatabase,
                  private val currentThread: ChatThread) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var currentList: List<ChatMessage> = emptyList()
    fun updateList(newList: List<ChatMessage>) {
        val oldlist = currentList
        currentList = newList
        DiffUtil.calculateDiff(MyDiffCallback(newList, oldlist)).dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return currentList.size
    }

    override fun getItemViewType(position: Int): Int {
        val chatMessage = currentList[position]
        return if (chatMessage.fromID == currentThread.senderId) {
            VIEW_TYPE_MESSAGE_SENT
        } else {
            VIEW_TYPE_MESSAGE_RECEIVED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View
        return if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_send_chat, parent, false)
            SentMessageHolder(view)
        } else {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.chat_received_chat, parent, false)
            ReceivedMessageHolder(view)
        }
    }

    fun getImageSize(message: ChatMessage): Pair<Int, Int> {
        var newSize: Pair<Int, Int>
        val preference = mContext.convertDpToPixel(150.0f).toDouble()

        if (message.width == null || message.height == null || message.width!! <= 0 || message.height!! <= 0) {
            //doesnt have a image size, show squere
            AlmaLog.d("Square image")
            newSize = Pair(preference.toInt(), preference.toInt())
        } else {
            //it have a image size
            newSize = if (message.width!!.toDouble() / message.height!!.toDouble() > 1) {
                //landscape (verticale lijnen)
                Pair((message.width!! / (message.width!! / preference)).toInt(), (message.height!! / (message.width!! / preference)).toInt())

            } else {
                //portrait image (horizontale lijnen)
                Pair((message.width!! / (message.height!! / preference)).toInt(), (message.height!! / (message.height!! / preference)).toInt())

            }
        }
        val min = mContext.convertDpToPixel(50.0f)
        newSize = Pair(max(min, newSize.first), max(min, newSize.second))
        return newSize
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = currentList[position]
        when (holder.itemViewType) {
            VIEW_TYPE_MESSAGE_SENT -> (holder as SentMessageHolder).bind(message)
            VIEW_TYPE_MESSAGE_RECEIVED -> (holder as ReceivedMessageHolder).bind(message, currentThread)
        }
    }

    internal fun openImageViewer(message: ChatMessage) {
        val hierarchy = GenericDraweeHierarchyBuilder.newInstance(mContext.resources)
                .setFailureImage(IconFactory.getDrawable(mContext, "md_error", 20, AppColor.red()))
                .setProgressBarImage(IconFactory.getDrawable(mContext, "fa_hourglass_o", 20, AppColor.white()))

        ImageViewer.Builder(mContext, listOf(message.content))
                .setCustomDraweeHierarchyBuilder(hierarchy)
                .show()
    }

    inner class SentMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter: ChatAdapter get() = this@ChatAdapter
        private var chatContent: FrameLayout = itemView.findViewById(R.id.chat_content)
        val messageText: TextView = itemView.findViewById(R.id.text_message_body)
        private var timeText: TextView = itemView.findViewById(R.id.text_message_time)
        private var status: ImageHolder = itemView.findViewById(R.id.status)
        private val photoView: ImageHolder = itemView.findViewById(nl.eventinsight.app708.R.id.image_holder)


        internal fun bind(message: ChatMessage) {
            if (message.type == "photo") {
                chatContent.setBackgroundColor(Color.TRANSPARENT)
                photoView.visibility = View.VISIBLE
                messageText.visibility = View.GONE
                photoView.setOnClickListener(ChatAdapterSentMessageHolderBindClosure(this, message))


                val imageSize = getImageSize(message)
                photoView.layoutParams = FrameLayout.LayoutParams(imageSize.first, imageSize.second)
                photoView.roundedCorners = itemView.context.convertDpToPixel(20f)
                photoView.setImage(message.content)
            } else {
                chatContent.setBackgroundResource(R.drawable.chat_balloon_green)
                photoView.visibility = View.GONE
                messageText.visibility = View.VISIBLE
                messageText.text = message.content

                chatContent.setOnLongClickListener(ChatAdapterSentMessageHolderBindClosure2(this, message))
            }

            val timestamp = message.timestamp
            timeText.text = Utilities.getHours(timestamp)

            if (currentThread is ChatThreadPersonal) {
                status.visibility = View.VISIBLE

                if (message.isRead) {
                    status.setIcon("md_done", 10, AppColor.classi_green)
                } else {
                    status.setIcon("md_access_time", 10, AppColor.grey())
                }
            } else {
                status.visibility = View.GONE
            }
        }
    }

    inner class ReceivedMessageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var chatContent: FrameLayout = itemView.findViewById(R.id.chat_content)
        val messageText: TextView = itemView.findViewById(R.id.text_message_body)
        private var timeText: TextView = itemView.findViewById(R.id.text_message_time)
        val profileImage: ImageHolder = itemView.findViewById(R.id.image_message_profile)
        val name: TextView = itemView.findViewById(R.id.text_message_name)
        private val photoView: ImageHolder = itemView.findViewById(nl.eventinsight.app708.R.id.image_holder)

        @SuppressLint("SetTextI18n")
        internal fun bind(message: ChatMessage, currentThread: ChatThread) {
            if (message.type == "photo") {
                chatContent.setBackgroundColor(Color.TRANSPARENT)
                photoView.visibility = View.VISIBLE
                messageText.visibility = View.GONE
                photoView.setOnClickListener { openImageViewer(message) }

                val imageSize = getImageSize(message)
                photoView.layoutParams = FrameLayout.LayoutParams(imageSize.first, imageSize.second)
                photoView.roundedCorners = itemView.context.convertDpToPixel(20f)
                photoView.setImage(message.content)

            } else {
                chatContent.setBackgroundResource(R.drawable.chat_balloon_orange)

                messageText.text = message.content
                messageText.visibility = View.VISIBLE
                photoView.visibility = View.GONE

                chatContent.setOnLongClickListener {
                    val clipboard = messageText.context
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.text = message.content
                    Toast.makeText(messageText.context, "Copied to clipboard", Toast.LENGTH_SHORT).show()
                    true
                }
            }

            // Format the stored timestamp into a readable String using method.
            val timestamp = message.timestamp
            timeText.text = Utilities.getHours(timestamp)

            profileImage.setBackgroundResource(R.drawable.simple_circle)

            if (currentThread is ChatThreadPersonal) name.visibility = View.GONE
            name.text = ""
            UserCache.getUsername(database, message.fromID) { user ->
                // Display the name of the user
                user.success {
                    profileImage.setImage(it.image)
                    if (currentThread is ChatThreadGroup) {
                        name.visibility = View.VISIBLE
                        name.text = it.name
                    }
                }.fail {

                }
            }

            if (currentThread is ChatThreadGroup) {
                // Set the unread count to 0 in the database if it is greater than 0
                val countRef = database.reference.child("users")
                        .child(currentThread.senderId)
                        .child("groups")
                        .child(currentThread.identifier)
                        .child("unreadCount")
                countRef.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        val count = dataSnapshot.getValue(Int::class.java) ?: 0
                        if (count > 0) {
                            countRef.setValue(0)
                        }
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        AlmaLog.e(databaseError.toException())
                    }
                })
            } else if (!message.isRead) {
                message.isUnreadRefrence?.setValue(true, ChatAdapterReceivedMessageHolderBindClosure5)
                message.isUnreadRefrence?.root?.child("users")?.child(currentThread.senderId)?.child("conversations")?.child(message.fromID)?.child("unreadCount")
                        ?.setValue(0, ChatAdapterReceivedMessageHolderBindClosure6)
            }
        }
    }

    companion object {
        private const val VIEW_TYPE_MESSAGE_SENT = 1
        private const val VIEW_TYPE_MESSAGE_RECEIVED = 2
    }

}

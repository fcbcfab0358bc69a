/*
 * Runs a background thread that loads the signed-in user's chat conversations and publishes them
 * as sticky ChatOverviewDataHolder events on the default EventBus. It first posts an empty
 * success. It then resolves the database and auth user, listens continuously to the user's
 * conversations and each one's last message, and reposts the whole list on every change. Items are
 * cached in the companion's shared lastConversations map, keyed by conversation id. Failures post
 * a Fail event and call killThread, which unblocks run(), removes the listeners and clears
 * startObject.
 */
package nl.brileto.designtest.chat.models

import com.google.firebase.database.FirebaseDatabase
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.chat.utilites.ListnerKiller
import nl.brileto.designtest.eiwidgets.EIChatOverviewWidget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.Semaphore

class ChatOverviewDataThread : Thread()  {

    /**
     * Starts with zero permits, so acquire() in run blocks until killThread releases one.
     */
    private val latch = Semaphore(0)

    override fun run() {
        AlmaLog.d("OVERVIEW OPEN")

        ChatBuilder.getDatabase {
            it.success { (database, user) ->
                EventBus.getDefault().postSticky(ChatOverviewDataHolder(Try.Success(emptyList())))

                ChatAuthUser.createUser(database, user.uid) { chatAuthUser ->
                    chatAuthUser.success {
                        AlmaLog.d("OVERVIEW GOT USER")
                        // onFail runs only when the continuous user lookup fails; on success the
                        // thread keeps waiting on the latch while the listeners deliver updates.
                        getMessages(database, user.uid) {
                            EventBus.getDefault().postSticky(ChatOverviewDataHolder(Try.Fail(it)))
                            killThread()
                        }
                        AlmaLog.d("OVERVIEW INIT")
                    }.fail { error ->
                        EventBus.getDefault().postSticky(ChatOverviewDataHolder(Try.Fail(error)))
                        killThread()
                    }
                }
            }.fail { error ->
                AlmaLog.e(Exception("Thread run", error))
                EventBus.getDefault().postSticky(ChatOverviewDataHolder(Try.Fail(error)))
                killThread()
            }
        }

        // Keeps the thread alive until killThread() releases the latch
        latch.acquire()
        startObject = null
        AlmaLog.d("OVERVIEW QUIT")
    }

    internal val listenerKiller = ListnerKiller()
    /**
     * Every listener is registered through listenerKiller so that killThread can remove them all
     * at once with onDestroy.
     */
    internal fun getMessages(database: FirebaseDatabase, myUser: String, onFail: (Throwable) -> Unit) {
        ChatAuthUser.getAuthUserContinous(database, listenerKiller, myUser) { chatAuthUser ->
            chatAuthUser.success { user ->

                user.conversations.forEach { conversation ->
                    conversation.getLastMessage(database, listenerKiller) {
                        it.success { message ->

                            val item = if(lastConversations.containsKey(conversation.id)){
                                lastConversations.getValue(conversation.id)
                            }else {
                                // A conversation seen for the first time gets a new item stored
                                // under its id; later updates change that same object, keeping its
                                // fetched title and image.
                                val item = EIChatOverviewWidget.ChatThreadItem()
                                lastConversations[conversation.id] = item
                                item
                            }

                            item.thread = conversation
                            item.count = conversation.unreadCount

                            // The title is fetched only while username is null, and its callback
                            // publishes again, so an item can first appear without name or image.
                            if (item.username == null) {
                                conversation.getTitle(database) { username, image ->
                                    item.username = username
                                    item.image = image
                                    updateContents()
                                }
                            }

                            item.lastMessage = message
                            updateContents()
                        }.fail {
                            AlmaLog.e(Exception("Last message", it))
                        }
                    }

                }
            }.fail {
                AlmaLog.e(Exception("getMessage", it))
                // In run, onFail already posts a Fail event, so the next line posts a second one.
                onFail(it)
                EventBus.getDefault().postSticky(ChatOverviewDataHolder(Try.Fail(it)))
            }
        }
    }

    fun killThread() {
        AlmaLog.d("OVERVIEW KILLING THREAD")
        // Releasing the permit lets run() return from acquire and the thread end.
        latch.release()
        listenerKiller.onDestroy()
        startObject = null
    }

    internal fun updateContents() {
        AlmaLog.d("OVERVIEW UPDATE")
        // Posts a copied list of all cached items as sticky, so late subscribers still get the
        // latest state.
        EventBus.getDefault().postSticky(ChatOverviewDataHolder(Try.Success(lastConversations.values.toList())))
    }

    companion object {
        var startObject: ChatOverviewDataThread? = null
        /**
         * Reuses the stored thread while it is alive; a missing or finished one is replaced by a
         * new named thread. For example, after killThread has ended run(), isAlive is false, so
         * the next call starts a fresh thread.
         */
        fun startThread(): ChatOverviewDataThread {
            startObject?.apply {
                if (!isAlive)
                    startObject = null
            }

            return if (startObject == null) {
                val thread = ChatOverviewDataThread().apply { name = "ChatOverviewDataThread" }
                thread.start()
                startObject = thread
                thread
            } else {
                startObject!!
            }
        }

        /**
         * Lives in the companion and is not cleared by killThread, so a restarted thread starts
         * from the items left by the previous one.
         */
        var lastConversations: MutableMap<String, EIChatOverviewWidget.ChatThreadItem> = mutableMapOf()
    }
}

/*
 * Receives push messages, turns their data map into a PushMessage and builds a notification from
 * it (badge count, channel, priority and a tap intent to LoginActivity), then posts it only while
 * a session or container token exists. When the data asks for it, a DirectOpenBroadcast goes out
 * on EventBus so the app opens a link at once. With no_foreground_push set, a
 * CheckIfAppIsOnlineBroadcast is posted and the notification is shown only if its callback has not
 * fired within 500 ms. The companion object clears all notifications and stores connect requests
 * under the signed-in user's node in a Firebase database.
 */
package nl.brileto.designtest

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import me.leolin.shortcutbadger.ShortcutBadger

import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.extensions.isTruthy
import nl.brileto.designtest.extensions.putAuthenticationResult
import nl.brileto.designtest.loginfragments.BaseLoginFragment
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.events.CheckIfAppIsOnlineBroadcast
import nl.brileto.designtest.utilities.events.DirectOpenBroadcast

import org.greenrobot.eventbus.EventBus

class FirebaseReceiver : FirebaseMessagingService() {

    var intent: Intent? = null

    /**
     * Holds the parsed push fields; appId, tab and notify_priority stay null when their key is
     * missing from the data map.
     */
    data class PushMessage(
        val title: String,
        val message: String,
        val link: String,
        val appId: Int?,
        val tab: Int?,
        val notify: Boolean,
        val notify_priority: Int?,
        val badge: Int
    )

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        if (data == null) {
            AlmaLog.i("gcm error")
        }

        /**
         * Missing keys fall back: title to the app name, message to "No message", link to "",
         * notification to true and badge to 0; a non-numeric app_id, tab, notify_priority or badge
         * makes toInt throw.
         */
        val message = PushMessage(
            title = data["title"] ?: getString(R.string.app_name),
            message = data["message"] ?: "No message",
            appId = data["app_id"]?.toInt(),
            tab = data["tab"]?.toInt(),
            link = data["link"] ?: "",
            notify = (data["notification"]?.toBoolean() ?: true) == true,
            notify_priority = data["notify_priority"]?.toInt(),
            badge = data["badge"]?.toInt() ?: 0
        )

        //context to show notification
        val mCon: Context? = applicationContext
        if (mCon == null) {
            AlmaLog.e(Exception("FCM: Could not get application context"))
        }
        /**
         * The notification is built before the token check, so the badge count is applied or
         * removed even when nothing is shown.
         */
        val mNotification = sendNotification(mCon!!, message)

        //if allowed directly open the message view or link
        if (data["open_link_directly"]?.toBoolean() == true) {
            // Without a link key the direct open goes to the messages view.
            val link = Link.applyString(data["link"] ?: "intern-link:/v3/view/messages")
            val event = DirectOpenBroadcast(link)
            EventBus.getDefault().post(event)
        }

        /**
         * Pushes with the same title and message get the same id, so a later one replaces the
         * earlier notification; the same hash is the PendingIntent request code.
         */
        val notificationId = (message.title + message.message).hashCode()
        val manager = mCon.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if(SessionManager.instance.hasToken() || SessionManager.instance.hasContainerToken()){
            // Only show the notification when the app has not reported itself online within 500 ms
            if(data["no_foreground_push"].isTruthy()){
                var isOnline = false
                // A subscriber that answers the broadcast runs this callback, marking the app as
                // online so the timer below skips the notification.
                val isOnlineEvent = CheckIfAppIsOnlineBroadcast { isOnline = true }
                // The timer fires on its own thread 500 ms after scheduling, so an app that
                // answers within that window suppresses the notification.
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        if (!isOnline) {
                            manager.notify(notificationId, mNotification)
                        }
                    }
                }, 500)
                // The event is posted after the timer is scheduled, so a synchronous answer sets
                // isOnline well before the timer checks it.
                EventBus.getDefault().post(isOnlineEvent)
            }else{
                manager.notify(notificationId, mNotification)
            }
        }
    }

    private fun sendNotification(context: Context, push: PushMessage): Notification {
        try {
            // A badge of 0 or below clears the launcher count instead of setting it.
            if (push.badge > 0) {
                ShortcutBadger.applyCount(context, push.badge)
            } else {
                ShortcutBadger.removeCount(context)
            }
        } catch (ex: Exception) {
            AlmaLog.e(ex)
            // kan zijn dat sommige merken simpelweg nog geen bagde ondersteunen, neem daarom dan ook genoegen met geen ondersteuning
        }

        // Channel aanmaken indien deze nog niet bestaat
        val channelName = createChannel(context, push.notify)


        // createChannel has already run, so on Android O and later the channel with this id
        // exists.
        val mBuilder = NotificationCompat.Builder(context, channelName)

        mBuilder.setSmallIcon(R.drawable.ic_status)
        mBuilder.setContentTitle(push.title)
        mBuilder.setContentText(push.message)
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.resources, R.drawable.ic_launcher))

        if (push.notify) {
            mBuilder.setPriority(Notification.PRIORITY_HIGH)
            // -1 is Notification.DEFAULT_ALL, so sound, vibration and lights all use the defaults.
            mBuilder.setDefaults(-1)
        } else {
            mBuilder.setPriority(Notification.PRIORITY_MIN)
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS)
        }

        mBuilder.setAutoCancel(true)

        // Any non-zero badge, even a negative one, is set as the notification number.
        if (push.badge != 0) {
            mBuilder.setNumber(push.badge)
        }

        // Tapping opens LoginActivity in a fresh task; the auth result is attached only when a
        // login is present.
        val resultIntent = Intent(context, LoginActivity::class.java).also {
            BaseLoginFragment.LoginFragment.isLoggedIn()?.also { auth ->
                it.putAuthenticationResult(auth)
            }
            it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            if(!push.link.isBlank()){
                it.putExtra("open_link", push.link)
            }
            push.tab?.also { tab ->
                it.putExtra("open_tab", tab)
            }
            push.appId?.also { app ->
                it.putExtra("app_id", app)
            }
            it.action = "push"
        }

        // FLAG_UPDATE_CURRENT refreshes the extras of a pending intent that already has this
        // request code, so a repeated title and message carries the newest link, tab and app id.
        mBuilder.setContentIntent(PendingIntent.getActivity(context, (push.title + push.message).hashCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT))

        return mBuilder.build()

    }

    /**
     * Picks one of two fixed channel ids by priority; on O and later the channel is created only
     * when absent, so its importance is fixed the first time it is made. On older versions the id
     * is still returned for the builder.
     */
    private fun createChannel(context: Context, isHighPriority: Boolean): String {
        val channel_id = if (isHighPriority) {
            "high_prio_channel"
        } else {
            "my_push_channel"
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            if (notificationManager.getNotificationChannel(channel_id) == null) {

                val importance = if (isHighPriority) {
                    NotificationManager.IMPORTANCE_HIGH
                } else {
                    NotificationManager.IMPORTANCE_LOW
                }

                val name = "Notifications"
                val description = "Generic notifications"
                val channel = NotificationChannel(channel_id, name, importance)
                channel.description = description

                notificationManager.createNotificationChannel(channel)

                AlmaLog.d("createNotificationChannel: created=$channel_id")
            }
        }

        return channel_id
    }

    companion object {

        //remove notifications
        fun removePushMessages(context: Context) {
            try {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.cancelAll()
            } catch (ex: Exception) {
                AlmaLog.e(ex)
            }

        }

        /**
         * Writes a map with method, url and parameters under users/<uid>/connect_request/<random
         * UUID>. A method of 1 is stored as "post" and any other value as "get". The url is
         * RestClient.baseUrl joined directly to scanLink.url. Nothing is written unless the
         * database lookup succeeds.
         */
        fun fallbackPersistenceRequest(scanLink: Link, method: Int, parameters: FormData){
            ChatBuilder.getDatabase { result ->
                result.success {
                    val (db, user) = it
                    val ref = db
                        .getReference("users")
                        .child(user.uid)
                        .child("connect_request")

                    //store the request in the database
                    ref.child(UUID.randomUUID().toString())
                        .setValue(mapOf(
                            "method" to if (method == 1) "post" else "get",
                            "url" to (RestClient.baseUrl +  scanLink.url),
                            "parameters" to parameters.toMap()
                        ))
                }
            }
        }
    }
}

/*
 * Resolves chat user ids to ChatUser records, keeping them in process-wide maps. getUsername
 * answers from the cache first, fails at once for ids recorded in notFound, and otherwise posts
 * the id to the chat user endpoint. The callback then fills one of the two maps before passing the
 * result to complete.
 */
package nl.brileto.designtest.chat.models

import com.google.firebase.database.FirebaseDatabase

import nl.brileto.designtest.RestClient
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optNullableLink
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.support.FormData
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.Try

import org.joda.time.DateTime
import org.json.JSONObject

object UserCache {
    /**
     * Users fetched successfully, keyed by user id; later lookups for these ids send no request.
     */
    var cache: MutableMap<String, ChatUser> = mutableMapOf<String, ChatUser>()
    // User ids whose lookup failed, with the time of the failure
    var notFound: MutableMap<String, DateTime> = mutableMapOf<String, DateTime>()

    fun getUsername(database: FirebaseDatabase, userId: String, complete: (Try<ChatUser>) -> Unit) {
        if (UserCache.cache.containsKey(userId)) {
            val user = UserCache.cache[userId]
            if (user != null) {
                complete(Try.Success(user))
            } else {
                complete(Try.Fail(Exception("User $userId not found!")))
            }
        } else if (UserCache.notFound.containsKey(userId)) {
            complete(Try.Fail(Exception("User $userId not found!")))
        } else {
            val data = FormData()
            data.put("user_id", userId)
            RestClient.getReliableConnection().post("v3/view/chat/user", data, object : RestClient.ResponseCallback {
                override fun success(response: JSONObject) {

                    val id = userId
                    // Missing fields fall back to defaults rather than failing, and the profile
                    // link may be null.
                    val name = response.getStringWithDefault("username", "Unknown")
                    val image = response.getStringWithDefault("image", "")
                    val profileLink = response.optNullableLink("profile_link")

                    val user = ChatUser(id, name, profileLink, image)
                    UserCache.cache[userId] = user
                    complete(Try.Success(user))
                }

                override fun fail(error: Exception) {
                    AlmaLog.d(error)
                    // Every failure, including a network error, is recorded.
                    UserCache.notFound[userId] = DateTime.now()
                    complete(Try.Fail(error))
                }
            })
        }
    }

    data class ChatUser(val id: String, val name: String, val profileLink: Link?, val image: String)

}

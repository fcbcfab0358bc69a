/*
 * Turns a JSON chat-group link into an action that opens that group's chat thread. Run nests three
 * asynchronous callbacks: fetch the chat database and user, load that user's chat auth profile,
 * start a chat with this group, then open its thread; a failure at any step is only logged and
 * stops the chain.
 */
package nl.brileto.designtest.link

import android.content.Context
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.chat.models.ChatAuthUser
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.extensions.isTruthy
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class ExternChatGroupLink(json: JSONObject) : Link(json), SelfContainedLinkInterface,
    PreloadInterface {

    /**
     * Each getString throws if its key is missing, so all four keys must be present to build the
     * link.
     */
    val targetId = json.getString("target_group_id")
    val groupTitle = json.getString("group_title")
    val imageUrl = json.getString("image_url")
    val join = json.getString("join").isTruthy()

    override fun run(dep: ActionHandler.DepInjection) {
        ChatBuilder.getDatabase {
            it.success {
                val (database, user) = it
                ChatAuthUser.getAuthUser(database, user.uid) {
                    it.success {
                        // Passes the link itself, not just its fields, as the group to chat with.
                        it.startChatWithGroup(database, this@ExternChatGroupLink) {
                            it.success {
                                it.startChatActivityForThread(dep.activity, dep.closestNode)
                            }.fail {
                                AlmaLog.e(it)
                            }
                        }
                    }.fail {
                        AlmaLog.e(it)
                    }
                }
            }.fail {
                AlmaLog.e(it)
            }
        }
    }

    override fun runAsync(context: Context) {

    }
}

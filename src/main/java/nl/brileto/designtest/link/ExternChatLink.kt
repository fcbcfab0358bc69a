/*
 * Opens a chat with the user whose id is in the link's JSON: it gets the chat database and user,
 * resolves that user's chat identity, starts a chat with the target, then opens the thread's chat
 * activity. Each step runs only inside the previous step's success callback, so any failure is
 * logged and ends the chain.
 */
package nl.brileto.designtest.link

import android.content.Context
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.chat.models.ChatAuthUser
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class ExternChatLink(json: JSONObject) : Link(json), SelfContainedLinkInterface, PreloadInterface {
    /**
     * getString throws if "target_user_id" is absent, so such a link fails while being built.
     */
    val targetId = json.getString("target_user_id")

    override fun run(dep: ActionHandler.DepInjection) {
        ChatBuilder.getDatabase { res ->
            res.success {
                val db = it.first
                val user = it.second

                // Uses the user's uid from the database lookup to find the matching chat user.
                ChatAuthUser.getAuthUser(db, user.uid) { res ->
                    res.success { me ->
                        me.startChatWith(db, targetId) { res ->
                            res.success {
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

    /**
     * Empty body, so preloading does nothing for this link.
     */
    override fun runAsync(context: Context) {}
}

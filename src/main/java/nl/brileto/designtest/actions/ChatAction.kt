package nl.brileto.designtest.actions

import android.content.Context
import nl.brileto.designtest.ActionHandler
import nl.brileto.designtest.MainActivity
import nl.brileto.designtest.chat.utilites.ChatBuilder
import nl.brileto.designtest.structure.Link
import nl.brileto.designtest.utilities.AlmaLog
import org.json.JSONObject

class ChatAction {
  @Suppress("EnumEntryName")
  enum class Channel {
    TEST
  }

  /**
   * run is called only once ChatBuilder reports success; on failure the error is logged and
   * nothing opens.
   */
  private fun authOrJustRun(
    context: Context,
    auth: ChatAuthentication,
    run: () -> Unit,
  ) {
    // The app's chat sign-in (ChatBuilder) hands back the signed-in database at once, or signs in with the session's chat token
    ChatBuilder.getDatabase { it.success { run() }.fail { AlmaLog.e(it) } }
  }

  /** Opens a chat link through the app's own navigation, from the page on top */
  private fun open(context: Context, link: JSONObject) {
    // When the context is not a MainActivity, the call returns quietly and no chat opens.
    val activity = context as? MainActivity ?: return
    // If no page is currently active, the link is dropped without opening anything.
    activity.bigFragmentManager.getCurrentActive()?.let { ActionHandler.widgetRequestsNavigationToLink(null, Link.apply(link), it, activity) }
  }

  data class ChatAuthentication(
    val userId: String,
    val email: String,
    val password: String,
    val imageLink: String,
    val displayName: String,
  )

  data class SpecificGroup(
    val auth: ChatAuthentication,
    val members: List<String>,
    val type: Channel,
    val name: String,
    val groupId: String,
    val image: String,
  )

  data class SpecificChat(
    val auth: ChatAuthentication,
    val userId: String,
    val displayName: String,
  )

  fun openAllApps(
    context: Context,
    auth: ChatAuthentication,
  ) {
    /**
     * Built lazily so the overview link is only opened after sign-in succeeds.
     */
    val run = { open(context, JSONObject().put("url", "extern-chat-overview:")) }
    this.authOrJustRun(context, auth, run)
  }

  fun openGroup(
    context: Context,
    group: SpecificGroup,
  ) {
    this.authOrJustRun(context, group.auth) {
      // "join" goes in as the string "true", not a JSON boolean.
      open(context, JSONObject().put("url", "extern-chat-group:").put("target_group_id", group.groupId).put("group_title", group.name).put("image_url", group.image).put("join", "true"))
    }
  }

  fun openSpecificChat(
    context: Context,
    chat: SpecificChat,
  ) {
    // The password is masked so it never ends up in the log
    AlmaLog.d("CREATE GROUP ${chat.copy(auth = chat.auth.copy(password = "***"))}")
    this.authOrJustRun(context, chat.auth) { open(context, JSONObject().put("url", "extern-chat:").put("target_user_id", chat.userId)) }
  }
}

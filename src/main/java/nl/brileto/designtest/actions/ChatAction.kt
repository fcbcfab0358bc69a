package nl.brileto.designtest.actions

import android.content.Context
import nl.brileto.designtest.utilities.AlmaLog

class ChatAction {
  @Suppress("EnumEntryName")
  enum class Channel {
    TEST
  }

  private fun authOrJustRun(
    context: Context,
    auth: ChatAuthentication,
    run: () -> Unit,
  ) {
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
    val run = { }
    this.authOrJustRun(context, auth, run)
  }

  fun openGroup(
    context: Context,
    group: SpecificGroup,
  ) {
  }

  fun openSpecificChat(
    context: Context,
    chat: SpecificChat,
  ) {
    // The password is masked so it never ends up in the log
    AlmaLog.d("CREATE GROUP ${chat.copy(auth = chat.auth.copy(password = "***"))}")
    this.authOrJustRun(context, chat.auth) { }
  }
}

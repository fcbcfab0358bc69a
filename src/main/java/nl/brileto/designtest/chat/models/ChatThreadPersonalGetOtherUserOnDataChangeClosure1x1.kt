package nl.brileto.designtest.chat.models

import nl.brileto.designtest.utilities.Try

internal class ChatThreadPersonalGetOtherUserOnDataChangeClosure1x1(private val closure: ChatThreadPersonalGetOtherUserClosure) : (Try<UserCache.ChatUser>) -> Unit {
    override fun invoke(user: Try<UserCache.ChatUser>) = closure.result(user)
}

/*
 * Adapts a user lookup result to a name-and-image callback, passing "Fail" and an empty image when
 * the lookup failed.
 */
package nl.brileto.designtest.chat.models

import nl.brileto.designtest.utilities.Try

internal class ChatThreadPersonalGetTitleClosure(private val param: (String, String) -> Unit) : (Try<UserCache.ChatUser>) -> Unit {
        override fun invoke(param1: Try<UserCache.ChatUser>) { param1.success { user -> param.invoke(user.name, user.image) }.fail { param.invoke("Fail", "") } }
    }

package nl.brileto.designtest.chat.utilites

import java.util.TimerTask

// One tick of the online status timer: writes the timestamp and the online flag of the current user
internal class OnlineStatusTimerStartInlinedTimerTaskClosure : TimerTask() {
    override fun run() {
        ChatBuilder.getDatabase(OnlineStatusTimerStartClosure1x1)
    }
}

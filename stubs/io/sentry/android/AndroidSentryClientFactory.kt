// Stands in for sentry-android 1.x (io.sentry.android.AndroidSentryClientFactory), not served: a client factory for the served
// io.sentry:sentry 1.7.30 whose clients write each event to android.util.Log instead of sending it to a Sentry server.
package io.sentry.android

import android.content.Context
import android.util.Log
import io.sentry.DefaultSentryClientFactory
import io.sentry.SentryClient
import io.sentry.connection.Connection
import io.sentry.connection.EventSendCallback
import io.sentry.context.SingletonContextManager
import io.sentry.dsn.Dsn
import io.sentry.event.Event

class AndroidSentryClientFactory(context: Context) : DefaultSentryClientFactory() {
    private val appContext: Context = context.applicationContext ?: context

    override fun createSentryClient(dsn: Dsn?): SentryClient {
        val client = SentryClient(LogConnection(), SingletonContextManager())
        client.release = appContext.packageName
        return client
    }

    /** Delivers events to the log. */
    private class LogConnection : Connection {
        private val callbacks = mutableListOf<EventSendCallback>()

        override fun send(event: Event) {
            val crumbs = event.breadcrumbs?.size ?: 0
            Log.e("Sentry", "event ${event.id} [${event.level}] ${event.message} (tags ${event.tags}, extra ${event.extra}, $crumbs breadcrumbs)")
            callbacks.forEach { it.onSuccess(event) }
        }

        override fun addEventSendCallback(eventSendCallback: EventSendCallback) {
            callbacks += eventSendCallback
        }

        override fun close() {}
    }
}

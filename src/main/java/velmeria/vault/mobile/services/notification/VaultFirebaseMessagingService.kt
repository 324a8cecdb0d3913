package velmeria.vault.mobile.services.notification

import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class VaultFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Lazily creates the [NotificationHandler.Factory] used to show received push notifications.
     */
    private val notificationHandlerFactory: Lazy<NotificationHandler.Factory> = lazy {
        NotificationHandler.Factory(this)
    }

    /**
     * Shows a received remote message through the handler of its notification channel.
     *
     * Messages without a notification payload are ignored.
     *
     * @param message The core Messaging framework object that constructs push notifications.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        // Data-only messages with no notification payload are dropped without showing anything.
        val notification = message.notification ?: return

        val channelId = notification.channelId
        // A missing or unknown channel id falls back to GENERAL_CHANNEL.
        val channel = VaultNotificationChannel.values().firstOrNull {
            it.id == channelId
        } ?: VaultNotificationChannel.GENERAL_CHANNEL

        val handler = notificationHandlerFactory.value.createHandler(channel)

        val title = notification.title.orEmpty()
        val body = notification.body.orEmpty()

        // Every data entry is copied as a String, and handlers read their ids and extras from this
        // bundle.
        val bundle = Bundle()
        val data = message.data
        for ((key, value) in data) {
            bundle.putString(key, value)
        }

        handler.showNotification(title, body, bundle)
    }
}

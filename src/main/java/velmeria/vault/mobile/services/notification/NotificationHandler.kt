package velmeria.vault.mobile.services.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import velmeria.vault.mobile.services.notification.VaultNotificationChannel.GENERAL_CHANNEL
import velmeria.vault.mobile.services.notification.VaultNotificationChannel.UPLOAD_SUCCESS_CHANNEL

/**
 * An abstract class that builds the template upon which a push notification can be constructed.
 *
 * @property channel A notification channel used for the given notification.
 * @property notificationManager The core notification manager used to map the created notification to a given notification channel.
 */
abstract class NotificationHandler(
    channel: VaultNotificationChannel,
    protected val notificationManager: NotificationManager
) {

    /**
     * Read once from the channel each subclass passes in; builders use it so notifications land in
     * that channel.
     */
    val channelId = channel.id

    /**
     * Shows a push notification to a given device.
     *
     * @param messageTitle The title to display on a push notification.
     * @param messageBody The body or detailed description of the message to display.
     * @param bundle A container that holds additional data to be added to a given notification channel.
     */
    abstract fun showNotification(
        messageTitle: String,
        messageBody: String,
        bundle: Bundle
    )

    class Factory(private val context: Context) {

        // The system service is fetched only when the first handler is created, then shared by
        // every handler this factory makes.
        private val notificationManagerLazy: Lazy<NotificationManager> = lazy {
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        }

        /**
         * Creates a notification handler based on its given notification channel.
         *
         * @param channel The channel to which a push notification is linked.
         * @return A [NotificationHandler] that manages a push notification through a given channel.
         * @throws UnsupportedOperationException Thrown if a given notification channel does not have a handler.
         */
        fun createHandler(channel: VaultNotificationChannel): NotificationHandler {
            // Only GENERAL_CHANNEL and UPLOAD_SUCCESS_CHANNEL have handlers; any other channel,
            // such as UPLOAD_RUNNING_CHANNEL, reaches the throw below.
            return when (channel) {
                GENERAL_CHANNEL -> {
                    GeneralNotificationHandler(context, notificationManagerLazy.value)
                }
                UPLOAD_SUCCESS_CHANNEL -> {
                    UploadSuccessNotificationHandler(context, notificationManagerLazy.value)
                }
                else -> {
                    throw UnsupportedOperationException("No handler for $channel.")
                }
            }
        }
    }
}

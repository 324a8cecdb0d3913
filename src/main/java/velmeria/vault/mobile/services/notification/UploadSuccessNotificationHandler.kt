package velmeria.vault.mobile.services.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.MainActivity

class UploadSuccessNotificationHandler(private val context: Context, notificationManager: NotificationManager) :
        NotificationHandler(VaultNotificationChannel.UPLOAD_SUCCESS_CHANNEL, notificationManager) {

    /**
     * The id comes as the string the push data holds; a missing one gives 0, and all such
     * notifications then share id 0.
     */
    override fun showNotification(messageTitle: String, messageBody: String, bundle: Bundle) {
        // Numeric identifier to a notification.
        val notificationId = bundle.getString(PUSH_NOTIFICATION_ID)?.toInt() ?: 0
        val smallIconId = R.drawable.notification_icon
        val colorId = context.getColor(R.color.colorPrimary)
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIconId)
                .setColor(colorId)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)

        // When present, the expanded notification shows collapsed_message. Otherwise only the
        // plain body is shown.
        val collapsedMessage = bundle.getString(COLLAPSED_MESSAGE)
        if (collapsedMessage != null) {
            val collapsedMessageStyle = NotificationCompat.BigTextStyle()
                    .bigText(collapsedMessage)
            notificationBuilder.setStyle(collapsedMessageStyle)
        }

        val scheme = bundle.getString("scheme")
        // Without a scheme no content intent is set, so tapping the notification opens nothing.
        if (scheme != null) {
            // Intent routes a notification to the [MainActivity].
            val intent = Intent(context, MainActivity::class.java)
            // The scheme is parsed as the intent's data URI so MainActivity can route on it.
            intent.data = Uri.parse(scheme)
            intent.putExtras(bundle)
            // Clears any activities above an existing [MainActivity] in the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            /**
             * PendingIntent opens the [MainActivity] with the given scheme when the notification is tapped.
             */
            val pendingIntent = PendingIntent
                    .getActivity(context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)
            // FLAG_ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE stops its extras from
            // being changed.
            notificationBuilder.setContentIntent(pendingIntent)
        }

        val notification = notificationBuilder.build()
        notificationManager.notify(notificationId, notification)
    }

    companion object {
        private const val COLLAPSED_MESSAGE = "collapsed_message"
        /**
         * Public, so other code can put the id under the same key this handler reads.
         */
        const val PUSH_NOTIFICATION_ID = "id"
    }
}

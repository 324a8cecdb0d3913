/*
 * Shows a push notification on the general channel whose tap opens MainActivity carrying the push
 * data. The numeric id comes from the "push_notification_id" string in the bundle, or 0 when that
 * key is absent. It serves both as the PendingIntent request code and as the id passed to notify,
 * so pushes sharing an id replace one another.
 */
package velmeria.vault.mobile.services.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.MainActivity

class GeneralNotificationHandler(private val context: Context, notificationManager: NotificationManager) :
        NotificationHandler(VaultNotificationChannel.GENERAL_CHANNEL, notificationManager) {
    override fun showNotification(
        messageTitle: String,
        messageBody: String,
        bundle: Bundle
    ) {
        // Intent routes a notification to the [MainActivity].
        val intent = Intent(context, MainActivity::class.java)
        // Copies every push data entry into the intent so MainActivity can read them when it is
        // launched from the tap.
        intent.putExtras(bundle)
        // Clears any activities above an existing [MainActivity] in the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Numeric identifier to a notification.
        val notificationId = bundle.getString("push_notification_id")?.toInt() ?: 0

        /** PendingIntent opens the [MainActivity] when the notification is tapped. */
        val pendingIntent = PendingIntent.getActivity(
            context, notificationId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )

        val smallIconId = R.drawable.notification_icon
        val colorId = context.getColor(R.color.colorPrimary)
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(smallIconId)
            .setColor(colorId)
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // Adds the push data to the notification's extras.
        if (notificationBuilder.extras == null) {
            // The Bundle copy constructor puts the entries into a new bundle, so the builder does
            // not hold the caller's instance.
            notificationBuilder.setExtras(Bundle(bundle))
        } else {
            (notificationBuilder.extras as Bundle).putAll(bundle)
        }

        val notification = notificationBuilder.build()
        // Posting with an id that is already shown replaces that notification; for example, two
        // pushes without an id both use 0, and only the later one stays.
        notificationManager.notify(notificationId, notification)
    }
}

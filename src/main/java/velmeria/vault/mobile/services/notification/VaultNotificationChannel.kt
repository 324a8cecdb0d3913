/*
 * Defines each notification channel by the id that incoming messages are matched against, a string
 * resource for its shown name, and its importance. The handler factory covers only the general and
 * upload success entries.
 */
package velmeria.vault.mobile.services.notification

import android.app.NotificationManager
import com.velmeria.vault.mobile.limited.R

enum class VaultNotificationChannel(val id: String, val channelName: Int, val importance: Int) {
    GENERAL_CHANNEL(
        "general_channel",
        R.string.notification_channel_push,
        NotificationManager.IMPORTANCE_HIGH
    ),
    UPLOAD_SUCCESS_CHANNEL(
        "upload_success_channel",
        R.string.notification_channel_upload_success,
        NotificationManager.IMPORTANCE_HIGH
    ),
    UPLOAD_RUNNING_CHANNEL(
        "upload_running_channel",
        R.string.notification_channel_upload_running,
        NotificationManager.IMPORTANCE_LOW
    );
}

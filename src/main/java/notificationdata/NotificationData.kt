package notificationdata

import kotlinx.serialization.Serializable

/** A notification of the user's in the vault; [pushId] is its mobile push, if it had one. */
@Serializable
data class NotificationData(
    val id: Long,
    val pushId: Long? = null,
    val isRead: Boolean = false,
    val openInBrowser: Boolean = false,
    val title: String = "",
    val message: String = "",
    val date: String = "",
    /** The web page of the vault that the notification is about, for [openInBrowser]. */
    val url: String? = null,
)

/** A tab's notifications and how many of them the user has not seen. */
@Serializable
data class NotificationSummary(val items: List<NotificationData> = emptyList(), val unseen: Int = 0) {
    val entries get() = items
}

/** What a push notification points to. */
sealed class NotificationAdditionalInfo {
    data class Task(val taskId: String) : NotificationAdditionalInfo()
    data class Document(val documentVersionId: String) : NotificationAdditionalInfo()
}

package velmeria.vault.mobile.coredataapi.workflow

import velmeria.vault.mobile.common.document.DocumentVersionId
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.Temporal

/**
 * A workflow task of the signed-in user: [status] is "available" (anyone of its group may accept it),
 * "assigned" (to the user) or "in_progress"; [type] says where it is done (see the is* checks).
 */
data class WorkflowTask(
    val id: String,
    val type: String,
    val title: String,
    val details: String?,
    val dueDate: LocalDate?,
    val assignedDate: Instant,
    val status: String,
    val url: String?,
    val items: List<Item> = emptyList(),
    val ownerName: String? = null,
    val labels: List<String> = emptyList(),
    val dueDateText: String? = null,
    /** The due time, for a task due at an hour rather than on a day. */
    val dueDateTime: Temporal? = null,
) {
    /** A document of the task; [fileSize] and [numberOfRenditions] come from the server's items. */
    data class Item(val documentVersionId: DocumentVersionId, val fileSize: Long? = null, val numberOfRenditions: Int = 0)

    fun hasItems() = items.isNotEmpty()
    fun isInProgress() = status == IN_PROGRESS
    fun isAssignedToMe() = status == ASSIGNED
    fun isPending() = status == AVAILABLE

    /** Done only in the vault's web pages, at [url]. */
    fun isInBrowser() = type == WEB

    /** Done on an app page of the vault, at [url]. */
    fun isAppPage() = type == APP_PAGE

    /** A task on documents, done in the app. */
    fun isTask() = hasItems()

    /** A task with its own page in the vault's web pages, at [url]. */
    fun isWeb() = url != null

    /** Read and understood: its documents are opened, then signed for. */
    fun isReadAndUnderstood() = type == READ_UNDERSTOOD

    /** An envelope, signed in the app. */
    fun isNativeTask() = type == ENVELOPE

    companion object {
        const val AVAILABLE = "available"
        const val ASSIGNED = "assigned"
        const val IN_PROGRESS = "in_progress"
        const val WEB = "web__sys"
        const val APP_PAGE = "app_page__sys"
        const val ENVELOPE = "envelope__sys"
        const val READ_UNDERSTOOD = "read_understood__sys"
    }
}

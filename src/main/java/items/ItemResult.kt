package items

import errors.ErrorResult
import kotlinx.serialization.Serializable
import notificationdata.NotificationAdditionalInfo
import remote.RemoteService
import remote.call
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.coredataapi.notification.NotificationRequestScope
import java.util.Collections

/** A notification's item. */
@Serializable
data class ItemResult(val id: String? = null)

/** A vault's notifications on the server, and the items their pushes point to, fetched with the vault's session. */
class ItemRequest(private val remote: RemoteService, private val vaultId: Int, private val sessionId: () -> String) {
    /** The ids of the items the user opened. */
    val opened: MutableSet<Long> = Collections.synchronizedSet(mutableSetOf())

    suspend fun fetchItem(notificationId: Long): Response<ErrorResult, ItemResult> =
        call { remote.notificationItem(sessionId(), vaultId, notificationId) }

    fun store(ids: List<Long>) {
        opened += ids
    }

    /** The notifications of [scope]; nothing is cached, so [ignoreCache] changes nothing. */
    suspend fun fetchList(scope: NotificationRequestScope, tag: String, @Suppress("UNUSED_PARAMETER") ignoreCache: Boolean) =
        call { remote.notifications(sessionId(), vaultId, scope.name, tag) }

    suspend fun markAsRead(scope: NotificationRequestScope, tag: String) =
        call { remote.markNotificationsRead(sessionId(), vaultId, RemoteService.ReadRequest(scope = scope.name, tag = tag)) }

    suspend fun markAsRead(ids: List<Long>) = call { remote.markNotificationsRead(sessionId(), vaultId, RemoteService.ReadRequest(ids = ids)) }

    suspend fun updateLastViewed(scope: NotificationRequestScope) = call { remote.notificationsViewed(sessionId(), vaultId, scope.name) }

    suspend fun clearUnread(scope: NotificationRequestScope, tag: String) = call { remote.clearUnreadNotifications(sessionId(), vaultId, scope.name, tag) }

    /** What the push [pushId] points to. */
    suspend fun fetchById(pushId: Long): Response<ErrorResult, NotificationAdditionalInfo> = call { remote.pushInfo(sessionId(), vaultId, pushId) }.map {
        if (it.type == "task") NotificationAdditionalInfo.Task(it.taskId!!) else NotificationAdditionalInfo.Document(it.documentVersionId!!)
    }
}

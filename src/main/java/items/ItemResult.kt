package items

import errors.ErrorResult
import kotlinx.serialization.Serializable
import remote.RemoteService
import remote.call
import velmeria.vault.mobile.common.Response
import java.util.Collections

/** A notification's item. */
@Serializable
data class ItemResult(val id: String? = null)

/** A vault's notification items, fetched with the vault's session. */
class ItemRequest(private val remote: RemoteService, private val vaultId: Int, private val sessionId: () -> String) {
    /** The ids of the items the user opened. */
    val opened: MutableSet<Long> = Collections.synchronizedSet(mutableSetOf())

    suspend fun fetchItem(notificationId: Long): Response<ErrorResult, ItemResult> =
        call { remote.notificationItem(sessionId(), vaultId, notificationId) }

    fun store(ids: List<Long>) {
        opened += ids
    }
}

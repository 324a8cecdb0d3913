package velmeria.vault.mobile.di.container

import container.NavGraphScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import items.ItemRequest
import remote.RemoteService
import vaultsession.VaultSession
import velmeria.vault.mobile.data.models.vql.RecordNameQuerierFactory
import java.util.concurrent.ConcurrentHashMap

/** A vault's container, alive while its session is. */
class VaultContainerImpl(parent: CoroutineScope, @Volatile override var session: VaultSession, remote: RemoteService) :
    NavGraphScope, CoroutineScope by CoroutineScope(parent.coroutineContext + SupervisorJob(parent.coroutineContext[Job])) {
    override val vaultId = session.vault.id
    override val itemRequest = ItemRequest(remote, vaultId) { session.vault.sessionId }
    private val recordNames = RecordNameQuerierFactory(remote, vaultId) { session.vault.sessionId }
    override fun recordNameQuerierFactory() = recordNames
}

/** The user's vault containers, one a vault, made from the vault sessions saved for the user. */
class VaultContainerManagerImpl(private val scope: CoroutineScope) {
    private val containers = ConcurrentHashMap<Int, VaultContainerImpl>()

    @Volatile
    var activeVaultId: Int? = null

    val active get() = activeVaultId?.let(containers::get)

    /** Keeps [session] in its vault's container, made on the vault's first session. */
    fun put(session: VaultSession, remote: RemoteService): NavGraphScope =
        containers.getOrPut(session.vault.id) { VaultContainerImpl(scope, session, remote) }.also { it.session = session }

    fun get(vaultId: Int): NavGraphScope? = containers[vaultId]

    fun all(): Collection<NavGraphScope> = containers.values
}

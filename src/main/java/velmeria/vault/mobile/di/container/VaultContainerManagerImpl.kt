package velmeria.vault.mobile.di.container

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.edit
import container.NavGraphScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import items.ItemRequest
import velmeria.vault.mobile.containers.datastore.ApplicationDataStore
import velmeria.vault.mobile.ui.document.library.LibraryService
import remote.RemoteService
import upload.RemoteDocumentUploader
import vaultsession.VaultSession
import velmeria.vault.mobile.data.models.vql.RecordNameQuerierFactory
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingRepository
import java.util.concurrent.ConcurrentHashMap

/** A vault's container, alive while its session is. */
class VaultContainerImpl(parent: CoroutineScope, @Volatile override var session: VaultSession, private val remote: RemoteService, private val store: ApplicationDataStore) :
    NavGraphScope, CoroutineScope by CoroutineScope(parent.coroutineContext + SupervisorJob(parent.coroutineContext[Job])) {
    override val vaultId = session.vault.id
    override val itemRequest = ItemRequest(remote, vaultId) { session.vault.sessionId }
    private val libraryService = LibraryService(remote, vaultId) { session.vault.sessionId }

    override fun libraryService() = libraryService
    override fun networkServiceFactory() = remote
    override fun get(key: String) = store.get("vault$vaultId/$key")
    override fun put(key: String, value: String?) = store.put("vault$vaultId/$key", value)
    private val recordNames = RecordNameQuerierFactory(remote, vaultId) { session.vault.sessionId }
    override fun recordNameQuerierFactory() = recordNames
    private val sharingSettings = SharingSettingRepository(remote, vaultId) { session.vault.sessionId }
    override fun sharingSettingRepository() = sharingSettings
    private val documentUploader = RemoteDocumentUploader(remote, vaultId) { session.vault.sessionId }
    override fun documentUploader() = documentUploader
    private val preferences by lazy { store.preferences("vault$vaultId") }
    override val data get() = preferences.data
    override suspend fun edit(transform: (MutablePreferences) -> Unit) {
        preferences.edit { transform(it) }
    }
}

/** The user's vault containers, one a vault, made from the vault sessions saved for the user. */
class VaultContainerManagerImpl(private val scope: CoroutineScope) {
    private val containers = ConcurrentHashMap<Int, VaultContainerImpl>()

    @Volatile
    var activeVaultId: Int? = null

    val active get() = activeVaultId?.let(containers::get)

    /** Keeps [session] in its vault's container, made on the vault's first session. */
    fun put(session: VaultSession, remote: RemoteService, store: ApplicationDataStore): NavGraphScope =
        containers.getOrPut(session.vault.id) { VaultContainerImpl(scope, session, remote, store) }.also { it.session = session }

    fun get(vaultId: Int): NavGraphScope? = containers[vaultId]

    fun all(): Collection<NavGraphScope> = containers.values
}

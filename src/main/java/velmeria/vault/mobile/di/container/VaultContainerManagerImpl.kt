/*
 * Keeps one VaultContainerImpl per vault for a user. VaultContainerManagerImpl.put creates a
 * container on a vault's first session and swaps the session into it on later ones. The clients
 * built inside read session.vault.sessionId through a lambda on every call, so they pick up a new
 * session id without being rebuilt. Each container runs coroutines in a child of the manager's
 * scope under its own SupervisorJob, so a failing child does not cancel its siblings. Keys and
 * preferences are stored under a vault<id> prefix, which keeps the values of different vaults
 * apart in one store.
 */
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
import dashboard.remote.DashboardRemoteDataSourceFactory
import velmeria.vault.mobile.di.remote.RemoteComponent
import velmeria.vault.mobile.ui.dashboard.DashboardRepository
import velmeria.vault.mobile.ui.dashboard.UserPreferences
import remote.RemoteService
import upload.RemoteDocumentUploader
import vaultsession.VaultSession
import velmeria.vault.mobile.data.models.vql.RecordNameQuerierFactory
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingRepository
import java.util.concurrent.ConcurrentHashMap
import userinfo.UserInfoRepository
import vaultstore.VaultRepository
import velmeria.vault.mobile.common.util.Provider
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTaskRepo
import velmeria.vault.mobile.coredataimpl.workflow.WorkflowTaskRepoImpl
import velmeria.vault.mobile.coredbimpl.AppDatabase
import velmeria.vault.mobile.coredbimpl.workflow.WorkflowTaskLocalDataSourceImpl
import velmeria.vault.mobile.corenetworkimpl.workflow.WorkflowTaskRemoteDataSourceImpl
import velmeria.vault.mobile.coreutil.featuregate.VaultFeatureRepository

/** A vault's container, alive while its session is. */
class VaultContainerImpl(
    parent: CoroutineScope, @Volatile override var session: VaultSession, remoteComponent: RemoteComponent, private val store: ApplicationDataStore,
    database: AppDatabase,
) :
    NavGraphScope, CoroutineScope by CoroutineScope(parent.coroutineContext + SupervisorJob(parent.coroutineContext[Job])) {
    /**
     * Read once from the first session. put keys containers by this same id, so later sessions
     * swapped in belong to the same vault.
     */
    override val vaultId = session.vault.id
    private val remote = remoteComponent.remoteService
    override val itemRequest = ItemRequest(remote, vaultId) { session.vault.sessionId }
    private val libraryService = LibraryService(remote, vaultId) { session.vault.sessionId }

    override fun libraryService() = libraryService
    override fun networkServiceFactory() = remote
    /**
     * Example: with vaultId 7, the key "sort" is stored as "vault7/sort". put uses the same
     * prefix, so get finds what put wrote.
     */
    override fun get(key: String) = store.get("vault$vaultId/$key")
    override fun put(key: String, value: String?) = store.put("vault$vaultId/$key", value)
    private val recordNames = RecordNameQuerierFactory(remote, vaultId) { session.vault.sessionId }
    override fun recordNameQuerierFactory() = recordNames
    private val sharingSettings = SharingSettingRepository(remote, vaultId) { session.vault.sessionId }
    override fun sharingSettingRepository() = sharingSettings
    /**
     * Lazy: the dashboard data source and repository are made on first access, not when the
     * container is built.
     */
    override val dashboardRepository by lazy { DashboardRepository(DashboardRemoteDataSourceFactory(remoteComponent).dataSource, vaultId) { session.vault.sessionId } }
    /**
     * UserPreferences receives this container before the fields declared below it, such as
     * workflowTasks and documentUploader, have been set.
     */
    override val userPreferences = UserPreferences(this)
    /**
     * Each data source is made once here and wrapped in a Provider that always returns that same
     * instance.
     */
    private val workflowTasks = WorkflowTaskRepoImpl(
        this,
        WorkflowTaskRemoteDataSourceImpl(remote, vaultId) { session.vault.sessionId }.let { source -> Provider { source } },
        WorkflowTaskLocalDataSourceImpl(database, vaultId).let { source -> Provider { source } },
    )
    override fun workflowTaskRepository(): WorkflowTaskRepo = workflowTasks
    /**
     * These three build a new repository on every call rather than keeping one.
     */
    override fun userRepository() = UserInfoRepository(store)
    override fun vaultRepository() = VaultRepository(store)
    override fun vaultFeatureRepository() = VaultFeatureRepository(this)
    private val documentUploader = RemoteDocumentUploader(remote, vaultId) { session.vault.sessionId }
    override fun documentUploader() = documentUploader
    /**
     * Lazy, named after the vault, for example vault7. data and edit both go through this one
     * preferences instance.
     */
    private val preferences by lazy { store.preferences("vault$vaultId") }
    override val data get() = preferences.data
    /**
     * Suspends until the datastore has applied and written the change made by transform.
     */
    override suspend fun edit(transform: (MutablePreferences) -> Unit) {
        preferences.edit { transform(it) }
    }
}

/** The user's vault containers, one a vault, made from the vault sessions saved for the user. */
class VaultContainerManagerImpl(private val scope: CoroutineScope) {
    /**
     * A concurrent map, so put, get and all can run on different threads without external locking.
     */
    private val containers = ConcurrentHashMap<Int, VaultContainerImpl>()

    @Volatile
    var activeVaultId: Int? = null

    /**
     * Looked up on each read: null when no id is set or when the map has no container for it.
     */
    val active get() = activeVaultId?.let(containers::get)

    /** Keeps [session] in its vault's container, made on the vault's first session. */
    fun put(session: VaultSession, remote: RemoteComponent, store: ApplicationDataStore, database: AppDatabase): NavGraphScope =
        containers.getOrPut(session.vault.id) { VaultContainerImpl(scope, session, remote, store, database) }.also { it.session = session }

    /**
     * Null for a vault that has no session put yet.
     */
    fun get(vaultId: Int): NavGraphScope? = containers[vaultId]

    /**
     * A live view of the map's values, not a copy: containers added later appear in it.
     */
    fun all(): Collection<NavGraphScope> = containers.values
}

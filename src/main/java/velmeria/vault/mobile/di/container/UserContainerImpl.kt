/*
 * Holds one signed-in user's session. UserContainerDependencies bundles the app services, and
 * UserContainerImpl answers the UserSession calls. Work that concerns a vault goes to the
 * VaultContainerManagerImpl it was given. The active vault is set by setActiveSession and read
 * back through navGraphScope. Coroutines launched on this container run in the scope passed in, by
 * delegation.
 */
package velmeria.vault.mobile.di.container

import androidx.biometric.BiometricManager
import container.AppContainer
import kotlinx.coroutines.CoroutineScope
import userinfo.UserInfo
import usercontainer.UserSession
import vaultsession.VaultSession
import velmeria.vault.mobile.containers.datastore.ApplicationDataStore
import velmeria.vault.mobile.coredbimpl.AppDatabase
import velmeria.vault.mobile.di.remote.RemoteComponent
import velmeria.vault.mobile.featurelogin.auth.VaultAuthenticator
import velmeria.vault.mobile.session.SessionServiceImpl
import java.io.File

/** The app's services that the user's repositories work with. */
class UserContainerDependencies(
    val appContainer: AppContainer,
    val remoteComponent: RemoteComponent,
    val networkService: RemoteComponent,
    val databaseService: AppDatabase,
    val fileService: File,
    val vaultAuthenticator: VaultAuthenticator,
    val dataStore: ApplicationDataStore,
)

class UserContainerImpl(
    private val vaultContainerManager: VaultContainerManagerImpl,
    val appContainer: AppContainer,
    val remoteComponent: RemoteComponent,
    scope: CoroutineScope,
    override val username: String,
    val userInfo: UserInfo,
    val dependencies: UserContainerDependencies,
    val security: BiometricManager,
    val dataStore: ApplicationDataStore,
) : UserSession, CoroutineScope by scope {
    /**
     * Built once, with this container, while the container is still being constructed. createdAt
     * is declared below, so it is not yet set while the SessionServiceImpl constructor runs.
     * sessionService() returns this one instance.
     */
    private val sessionService = SessionServiceImpl(this, vaultContainerManager, remoteComponent, appContainer.vaultRepository, dataStore, dependencies.databaseService)

    override val userId get() = userInfo.userId

    /**
     * Taken when the container is constructed, not when the session signed in on the server.
     */
    override val createdAt: java.time.Instant = java.time.Instant.now()

    /**
     * Null when no vault is active, or when the active id has no container in the manager yet.
     */
    override val navGraphScope get() = vaultContainerManager.active

    override fun sessionService() = sessionService

    override fun setActiveSession(session: VaultSession?) {
        // Only the vault id is stored, and a null session clears it. No container is created here,
        // so navGraphScope resolves only once the manager holds one for that id.
        vaultContainerManager.activeVaultId = session?.vault?.id
    }

    /**
     * Null for a vault that has no container.
     */
    override fun getVaultContainer(vaultId: Int) = vaultContainerManager.get(vaultId)
}

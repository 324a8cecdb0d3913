package velmeria.vault.mobile.session

import container.NavGraphScope
import errors.ErrorResult
import velmeria.vault.mobile.di.remote.RemoteComponent
import remote.call
import userinfo.UserInfo
import usercontainer.UserSession
import vaultsession.VaultSession
import vaultstore.VaultRepository
import velmeria.vault.mobile.containers.datastore.ApplicationDataStore
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.di.container.VaultContainerManagerImpl
import velmeria.vault.mobile.coredbimpl.AppDatabase

/** The user's vault sessions. */
class SessionServiceImpl(
    private val userSession: UserSession,
    private val vaults: VaultContainerManagerImpl,
    private val remoteComponent: RemoteComponent,
    private val vaultRepository: VaultRepository,
    private val store: ApplicationDataStore,
    private val database: AppDatabase,
) : SessionService {
    private val remote get() = remoteComponent.remoteService

    /** Keeps the session and its vault list; the first one saved while no vault is open opens its vault, which the app restores at its next start. */
    override suspend fun save(userData: UserInfo, authResult: VaultSession) {
        vaults.put(authResult, remoteComponent, store, database)
        vaultRepository.saveVaults(userData.username, authResult.vaults)
        if (userSession.navGraphScope == null) {
            userSession.setActiveSession(authResult)
            val vault = authResult.vault
            vaultRepository.setActiveVault(VaultRepository.ActiveVault(userData.username, vault.id, vault.url, vault.key))
        }
    }

    override suspend fun anyMatch(onUniqueUser: (NavGraphScope) -> Boolean) = vaults.all().any(onUniqueUser)

    /** The server's status of the user's session in [vaultId], asked with the open vault's session. */
    override suspend fun fetchSessionStatus(vaultId: Int): Response<ErrorResult, Int> =
        call { remote.sessionStatus(userSession.navGraphScope?.session?.vault?.sessionId.orEmpty(), vaultId).status }
}

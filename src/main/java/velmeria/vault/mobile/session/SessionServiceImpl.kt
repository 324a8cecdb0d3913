package velmeria.vault.mobile.session

import container.NavGraphScope
import errors.ErrorResult
import remote.RemoteService
import remote.call
import userinfo.UserInfo
import usercontainer.UserSession
import vaultsession.VaultSession
import vaultstore.VaultRepository
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.di.container.VaultContainerManagerImpl
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/** The user's vault sessions. */
class SessionServiceImpl(
    private val userSession: UserSession,
    private val vaults: VaultContainerManagerImpl,
    private val remote: RemoteService,
    private val vaultRepository: VaultRepository,
) : SessionService {
    /** Keeps the session; the first one saved while no vault is open opens its vault, which the app restores at its next start. */
    override fun save(userData: UserInfo, authResult: VaultSession, continuation: Continuation<in Unit>): Any {
        vaults.put(authResult)
        if (userSession.navGraphScope == null) {
            userSession.setActiveSession(authResult)
            val vault = authResult.vault
            vaultRepository.setActiveVault(VaultRepository.ActiveVault(userData.username, vault.id, vault.url, vault.key))
        }
        return Unit
    }

    override fun anyMatch(onUniqueUser: (NavGraphScope) -> Boolean, continuation: Continuation<in Boolean>): Any =
        vaults.all().any(onUniqueUser)

    /** The server's status of the user's session in [vaultId], asked with the open vault's session. */
    override fun fetchSessionStatus(vaultId: Int, continuation: Continuation<in Response<ErrorResult, Int>>): Any? =
        suspend {
            call { remote.sessionStatus(userSession.navGraphScope?.session?.vault?.sessionId.orEmpty(), vaultId).status }
        }.startCoroutineUninterceptedOrReturn(continuation)
}

// SessionService is Java, so Kotlin reaches its methods as suspend functions through these.
suspend fun SessionService.save(userInfo: UserInfo, session: VaultSession): Unit =
    suspendCoroutineUninterceptedOrReturn { save(userInfo, session, it) }

suspend fun SessionService.anyMatch(predicate: (NavGraphScope) -> Boolean): Boolean =
    suspendCoroutineUninterceptedOrReturn { anyMatch(predicate, it) }

suspend fun SessionService.fetchSessionStatus(vaultId: Int): Response<ErrorResult, Int> =
    suspendCoroutineUninterceptedOrReturn { fetchSessionStatus(vaultId, it) }

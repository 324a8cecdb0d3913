package velmeria.vault.mobile.session

import errors.ErrorResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import loginresult.VaultLoginResult
import vaultsession.VaultSession
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.di.remote.RemoteComponent
import velmeria.vault.mobile.featurelogin.auth.VaultAuthenticator
import remote.call
import auth.AuthRequest

interface UserSessionManager {
    suspend fun logout()

    /** Signs the user in: with the stored session if the server takes it, else through the login screen. */
    fun startUserSession(appScope: CoroutineScope)

    /** Signs the current user in to [requestedVaultId] again; gives the new session id. */
    suspend fun refreshSession(userScope: CoroutineScope, requestedVaultId: Int): Response<ErrorResult, String>

    /** The signed-in user's session; throws while nobody is signed in. */
    fun currentSession(): usercontainer.UserSession
}

/** A sign-in: how it came about, who, and the vault session the server gave. */
data class AuthenticationResult(val state: VaultLoginResult, val username: String, val session: VaultSession)

/** Opens vault sessions on the vault server; the calls end with [scope]. */
class VaultAuthenticatorImp(private val scope: CoroutineScope, private val vault: RemoteComponent) : VaultAuthenticator {
    override suspend fun authenticate(request: AuthRequest): Response<ErrorResult, VaultSession> =
        withContext(scope.coroutineContext) { call { vault.remoteService.session(request) } }
}

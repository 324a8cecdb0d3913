package velmeria.vault.mobile.featurelogin.auth

import auth.AuthRequest
import errors.ErrorResult
import velmeria.vault.mobile.di.remote.RemoteComponent
import remote.call
import userinfo.UserInfo
import vaultsession.VaultSession
import velmeria.vault.mobile.common.Response

/** Opens a vault session without a password (see [AuthRequest]). */
fun interface VaultAuthenticator {
    suspend fun authenticate(request: AuthRequest): Response<ErrorResult, VaultSession>
}

/** Asks the vault server who the user of a vault session is. */
class Authenticator(private val remote: RemoteComponent) {
    suspend fun authenticate(vaultId: Int, url: String, key: String, sessionId: String): Response<ErrorResult, UserInfo> =
        call { remote.remoteService.user(sessionId, vaultId) }
}

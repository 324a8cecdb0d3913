package velmeria.vault.mobile.featurelogin

import errors.ErrorResult
import remote.RemoteService
import remote.call
import sso.SsoAuthenticationRepo
import vaultsession.VaultSession
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.di.remote.RemoteComponent
import velmeria.vault.mobile.session.AuthenticationMessenger
import velmeria.vault.mobile.session.AuthenticationResult

/** Signs in on the vault server with a password. */
class AuthRepo(private val remote: RemoteComponent) {
    suspend fun login(username: String, password: String, vaultId: Int?): Response<ErrorResult, VaultSession> =
        call { remote.remoteService.login(RemoteService.LoginRequest(username, password, vaultId)) }
}

/** Hands the login screen's sign-in to the session that waits for it. */
class AuthStateRepo(private val messenger: AuthenticationMessenger) {
    fun signedIn(result: AuthenticationResult) = messenger.report(Response.success(result))
}

class AuthModule(val authRepo: AuthRepo, val authReceiverRepo: SsoAuthenticationRepo, val authStateRepo: AuthStateRepo)

package velmeria.vault.mobile.featurelogin.auth

import auth.LoginRequest
import container.AppContainer
import errors.ErrorResult
import remote.call
import velmeria.vault.mobile.common.Response

/** Checks the signed-in user's password with the open vault's server; a success gives an e-signature token. */
class AuthService(private val app: AppContainer) {
    /** The signed-in user. */
    val userName get() = app.userSession!!.username

    suspend fun authenticate(request: LoginRequest): Response<ErrorResult, String> {
        val vault = app.userSession!!.navGraphScope!!
        return call { app.remoteService.eSignatureCredentials(vault.session.vault.sessionId, request.vaultId ?: vault.vaultId, request).token }
    }
}

package velmeria.vault.mobile.ui.main

import errors.ErrorResult
import loginresult.VaultLoginResult
import sso.SsoAuthenticationRepo
import vaultstore.VaultRepository
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.featurelogin.AuthRepo
import velmeria.vault.mobile.session.AuthenticationResult

/** Picks the vault a sign-in opens: the requested one, else the one the user last worked in. */
class VaultSelector(private val vaultRepo: VaultRepository) {
    fun select(username: String, requestedVaultId: Int?): Int? =
        requestedVaultId ?: vaultRepo.activeVault()?.takeIf { it.username.equals(username, true) }?.vaultId
}

/** Signs a user in with a password and tells how: a new user on this device, a known one, or a vault signed in again. */
class UserAuthenticator(
    private val authRepo: AuthRepo,
    @Suppress("UNUSED_PARAMETER") authReceiverRepo: SsoAuthenticationRepo, // SSO sign-ins are not had here
    @Suppress("UNUSED_PARAMETER") authStateSyncDelegate: SsoAuthenticationRepo,
    private val vaultRepo: VaultRepository,
    private val vaultSelector: VaultSelector,
    private val requestedVaultId: Int?,
) {
    suspend fun authenticate(username: String, password: String): Response<ErrorResult, AuthenticationResult> {
        val known = vaultRepo.vaultIds(username).isNotEmpty()
        return authRepo.login(username, password, vaultSelector.select(username, requestedVaultId)).map { session ->
            val vaultId = session.vault.id
            val state = when {
                requestedVaultId != null && known -> VaultLoginResult.Refresh(false, vaultId, username)
                known -> VaultLoginResult.Success(username, vaultId)
                else -> VaultLoginResult.Refresh(true, vaultId, username)
            }
            AuthenticationResult(state, username, session)
        }
    }
}

package velmeria.vault.mobile.ui.workflowtask.esignature

import androidx.lifecycle.viewModelScope
import kh.NavGraphScope
import kotlinx.coroutines.launch
import lh.LoginRequest
import velmeria.vault.mobile.featurelogin.auth.AuthService

class ESignatureCredentialsViewModel(
    private val userName: String,
    recordId: String,
    name: String,
    scope: NavGraphScope
) : BaseESignatureViewModel(recordId, name, scope) {
    private val authService: AuthService = scope.get()

    fun requestESignatureToken(username: String, password: String) {
        viewModelScope.launch {
            isLoading.value = true
            // The password is sent only when the entered name matches the session user, ignoring
            // case. Any other name sets Verifying and never calls authenticate.
            if (username.equals(userName, ignoreCase = true)) {
                val request = LoginRequest(username, password, false, null)
                authService.authenticate(request)
                    .onSuccess { state.value = VerificationState.Success(it) }
                    .onFailure {
                        state.value =
                            VerificationState.TokenRetrievalFailed(TokenRetrievalFailedReason.Unknown)
                    }
            } else {
                state.value = VerificationState.Verifying
            }
            // Cleared in both branches, after the outcome state has been set.
            isLoading.value = false
        }
    }
}

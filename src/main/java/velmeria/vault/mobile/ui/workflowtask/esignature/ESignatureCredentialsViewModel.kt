/*
 * Checks a user's credentials for an e-signature and reports the result through the state
 * inherited from BaseESignatureViewModel. The dialog's username and password are held here.
 * requestESignatureToken raises isLoading, then either authenticates or records a failure, and
 * then lowers isLoading. Observers follow progress through loadingState.
 */
package velmeria.vault.mobile.ui.workflowtask.esignature

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import auth.LoginRequest
import container.NavGraphScope
import esignature.ESignatureRepository
import kotlinx.coroutines.launch
import velmeria.vault.mobile.featurelogin.auth.AuthService

class ESignatureCredentialsViewModel(
    recordId: String,
    name: String,
    onTokenSuccessHandler: (String) -> Unit,
    vaultId: Int,
    private val authService: AuthService,
    repository: ESignatureRepository
) : BaseESignatureViewModel(recordId, name, onTokenSuccessHandler, "$vaultId", repository) {
    /**
     * Captured once at construction, so later changes to authService.userName are not seen by the
     * name check.
     */
    private val userName: String = authService.userName

    /** The dialog's fields, kept while the dialog is made again. */
    val username = MutableLiveData<String>()
    val password = MutableLiveData<String>()
    /**
     * Read-only view of isLoading, so observers can watch progress but cannot set it.
     */
    val loadingState: LiveData<Boolean> get() = isLoading

    fun requestESignatureToken(username: String, password: String) {
        viewModelScope.launch {
            isLoading.value = true
            // The password is sent only when the entered name matches the session user, ignoring
            // case. Any other name fails verification and never calls authenticate.
            if (username.equals(userName, ignoreCase = true)) {
                val request = LoginRequest(username, password, false, null)
                authService.authenticate(request)
                    .onSuccess { state.value = VerificationState.Success(it) }
                    .onFailure {
                        // Any authentication failure maps to Unknown, while a name mismatch maps
                        // to VerificationFailed.
                        state.value =
                            VerificationState.TokenRetrievalFailed(TokenRetrievalFailedReason.Unknown)
                    }
            } else {
                state.value = VerificationState.TokenRetrievalFailed(TokenRetrievalFailedReason.VerificationFailed)
            }
            // Reached on both branches, only after state has been set.
            isLoading.value = false
        }
    }
}

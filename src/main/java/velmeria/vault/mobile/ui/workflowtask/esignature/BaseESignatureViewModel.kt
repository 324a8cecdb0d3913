package velmeria.vault.mobile.ui.workflowtask.esignature

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import esignature.ESignatureRepository

import velmeria.vault.mobile.coredataapi.esignature.SignatureMethod

/**
 * ViewModel managing the state of e-signature token requests.
 */
abstract class BaseESignatureViewModel constructor(
    val recordId: String,
    val name: String,
    val onTokenSuccessHandler: (String) -> Unit,
    val vaultId: String,
    private val repository: ESignatureRepository
) : ViewModel() {
    /**
     * Starts as Idle so observers get a defined state before any request. Updates use value, so
     * they must run on the main thread.
     */
    val state = MutableLiveData<VerificationState>(VerificationState.Idle)
    val isLoading = MutableLiveData(false)

    sealed interface VerificationState {
        /** E-signature verification has not been started. */
        object Idle : VerificationState

        /** An e-signature verification token is being retrieved. */
        object Verifying : VerificationState

        /** A SAML token has been created for the given web URL. */
        data class SAMLTokenCreated(val samlToken: String, val webUrl: String) : VerificationState

        /** The e-signature token has been successfully retrieved. */
        data class Success(val eSignatureToken: String) : VerificationState

        /** Token retrieval failed for the given reason. */
        data class TokenRetrievalFailed(val reason: TokenRetrievalFailedReason) : VerificationState
    }

    enum class TokenRetrievalFailedReason {
        VerificationFailed,
        CreateSAMLTokenFailed,
        CheckSAMLTokenTimeout,
        CheckSAMLTokenError,
        Unknown
    }

    /**
     * Suspends until the repository answers, then replaces state with Success carrying the token,
     * or with a failure.
     */
    suspend fun requestVerification(method: SignatureMethod) {
        repository.requestVerificationToken(recordId, method)
            .onSuccess { token -> state.value = VerificationState.Success(token) }
            .onFailure {
                // Every failure maps to VerificationFailed; the error itself is not kept.
                state.value = VerificationState.TokenRetrievalFailed(TokenRetrievalFailedReason.VerificationFailed)
            }
    }
}

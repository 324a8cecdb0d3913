package velmeria.vault.mobile.ui.workflowtask.esignature

import android.webkit.WebViewClient
import androidx.lifecycle.viewModelScope
import container.NavGraphScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import velmeria.vault.mobile.ui.view.ProgressButton
import java.time.Instant

/**
 * The e-signature through the vault's single sign-on: a SAML token from the server, which the
 * sign-in page takes; the server then holds the signer's e-signature token, which the poll reads.
 * [sessionCreatedAt] is when the user's session began; the sign-in page asks for the user again.
 */
class ESignatureSAMLViewModel(
    recordId: String,
    name: String,
    onTokenSuccessHandler: (String) -> Unit,
    val userName: String,
    private val vault: NavGraphScope,
    @Suppress("unused") private val sessionCreatedAt: Instant,
) : BaseESignatureViewModel(recordId, name, onTokenSuccessHandler, "${vault.vaultId}", vault.repository) {
    fun createSAMLToken() {
        viewModelScope.launch {
            vault.repository.createSAMLToken(recordId)
                .onSuccess { state.value = VerificationState.SAMLTokenCreated(it.token, it.url) }
                .onFailure { state.value = VerificationState.TokenRetrievalFailed(TokenRetrievalFailedReason.CreateSAMLTokenFailed) }
        }
    }

    /** Asks the server every [POLL_INTERVAL] ms whether [samlToken] was signed in, [POLLS] times at most. */
    fun startPolling(samlToken: String) {
        viewModelScope.launch {
            repeat(POLLS) {
                delay(POLL_INTERVAL)
                val answer = vault.repository.checkSAMLToken(samlToken)
                val token = answer.getOrNull()?.eSignatureToken
                if (answer is velmeria.vault.mobile.common.Response.Failure || token != null) {
                    state.value = token?.let { VerificationState.Success(it) }
                        ?: VerificationState.TokenRetrievalFailed(TokenRetrievalFailedReason.CheckSAMLTokenError)
                    return@launch
                }
            }
            state.value = VerificationState.TokenRetrievalFailed(TokenRetrievalFailedReason.CheckSAMLTokenTimeout)
        }
    }

    companion object {
        const val POLLS = 120
        const val POLL_INTERVAL = 1000L
    }
}

/** The SAML dialog's web view client: the sign-in page's links stay in the dialog. */
class ESignatureWebViewClient : WebViewClient()

/** The credentials dialog's button follows the request: a spinner while it runs. */
fun ProgressButton.handleState(loading: Boolean) = setLoading(loading)

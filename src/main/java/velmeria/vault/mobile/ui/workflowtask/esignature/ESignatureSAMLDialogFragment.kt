/*
 * Runs a SAML e-signature sign-in inside a WebView and turns the view model's verification states
 * into dialog actions. When the view is created, the fragment observes viewModel.state and
 * requests a SAML token. Once a token is created, it posts a form to the returned URL and starts
 * polling with that same token. A Success state passes the e-signature token to the caller's
 * handler and closes the dialog. Failures close the dialog and show an alert whose text depends on
 * the reason.
 */
package velmeria.vault.mobile.ui.workflowtask.esignature

import android.os.Bundle
import android.view.View
import java.net.URLEncoder
import com.velmeria.vault.mobile.limited.R
import databinding.EsignatureSamlLayoutBinding
import velmeria.vault.mobile.ui.createVaultViewModel
import velmeria.vault.mobile.ui.view.AlertDialogs
import velmeria.vault.mobile.ui.view.BindingDialogFragment
import velmeria.vault.mobile.ui.view.DialogButton
import velmeria.vault.mobile.ui.workflowtask.esignature.BaseESignatureViewModel.TokenRetrievalFailedReason
import velmeria.vault.mobile.ui.workflowtask.esignature.BaseESignatureViewModel.VerificationState
import container.appContainer

class ESignatureSAMLDialogFragment(
    recordId: String,
    name: String,
    userName: String,
    onTokenSuccessHandler: (String) -> Unit
) : BindingDialogFragment<EsignatureSamlLayoutBinding>(EsignatureSamlLayoutBinding::inflate) {

    /**
     * Passes empty strings and a handler that does nothing, because Android recreates fragments
     * through a public no-argument constructor.
     */
    @Suppress("unused")
    constructor() : this("", "", "", {})

    companion object {
        /** Read by CameraDialogListener's e-signature branch. */
        @JvmField
        val initMarker = 0
    }

    private val viewModel by createVaultViewModel {
        ESignatureSAMLViewModel(
            recordId,
            name,
            onTokenSuccessHandler,
            userName,
            vaultScope(),
            appContainer().sessionManager().currentSession().createdAt
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observation is tied to the view lifecycle, so states stop arriving once the view is
        // destroyed.
        viewModel.state.observe(viewLifecycleOwner, ::handleTokenState)
        viewModel.createSAMLToken()
    }

    private fun handleTokenState(state: VerificationState) {
        when (state) {
            is VerificationState.SAMLTokenCreated -> {
                val samlToken = state.samlToken
                val webUrl = state.webUrl
                val webView = binding.webView
                webView.settings.javaScriptEnabled = true
                webView.webViewClient = ESignatureWebViewClient()
                // Clearing history, form data and cache keeps pages and input from earlier
                // sessions out of this sign-in.
                webView.clearHistory()
                webView.clearFormData()
                webView.clearCache(true)
                // The body is form-encoded, and the token and user name are URL-encoded, so a name
                // like "a b@x" is sent as "a+b%40x".
                val postData = ("RelayState=${URLEncoder.encode(samlToken, "UTF-8")}&Type=ESig&UserName=${URLEncoder.encode(viewModel.userName, "UTF-8")}" +
                        "&UserESigProfiles=true").toByteArray()
                webView.postUrl(webUrl, postData)
                // Polling starts only after the form is posted, and it uses the same token that
                // was sent as RelayState.
                viewModel.startPolling(samlToken)
            }
            is VerificationState.Success -> {
                viewModel.onTokenSuccessHandler(state.eSignatureToken)
                dismiss()
            }
            is VerificationState.TokenRetrievalFailed -> {
                dismiss()
                showTokenFailure(state.reason)
            }
            is VerificationState.Idle -> { } // Do nothing here
            else -> {
                dismiss()
                showTokenFailure(TokenRetrievalFailedReason.Unknown)
            }
        }
    }

    private fun showTokenFailure(reason: TokenRetrievalFailedReason) {
        val title = ESignatureTitleView(requireActivity()).apply {
            name = viewModel.name
            email = viewModel.userName
        }
        val body =
            when (reason) {
                // Only a polling timeout gets its own message, and every other reason asks the
                // user to contact an administrator.
                TokenRetrievalFailedReason.CheckSAMLTokenTimeout ->
                    getString(R.string.e_signature_verification_timeout)
                else ->
                    getString(R.string.e_signature_verification_failed_contact_admin)
            }
        AlertDialogs.show(
            requireActivity(),
            title,
            body,
            DialogButton(requireActivity().getString(R.string.button_ok)) { _, _ -> },
            null
        )
    }
}

/*
 * Shows a dialog that collects a username and password and asks its view model for an e-signature
 * token. Typed text passes through two TextWatchers into the view model's username and password
 * values, and those values refill the fields when the view is created. The complete button submits
 * the values. Loading state drives the button's progress display and blocks cancelling, and a
 * Success state passes the token to the caller's handler before the dialog closes.
 */
package velmeria.vault.mobile.ui.workflowtask.esignature

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import com.velmeria.vault.mobile.limited.R

import databinding.EsignatureCredentialsLayoutBinding

import velmeria.vault.mobile.ui.createVaultViewModel
import velmeria.vault.mobile.ui.view.BindingDialogFragment
import velmeria.vault.mobile.ui.view.ProgressButton

/**
 * Dialog fragment used to confirm user username and password for e-signature verification.
 */
class ESignatureCredentialsDialogFragment constructor(
    recordId: String = "",
    name: String = "",
    onTokenSuccessHandler: (String) -> Unit = {}
) : BindingDialogFragment<EsignatureCredentialsLayoutBinding>(EsignatureCredentialsLayoutBinding::inflate) {
    // The view model is created lazily from the constructor arguments plus vaultId, repository and
    // an authenticator from the login component. When the fragment is built without arguments, it
    // gets empty ids and a no-op handler.
    val viewModel: ESignatureCredentialsViewModel by createVaultViewModel {
        val authenticator = it.appComponent.loginComponent().authenticator()
        ESignatureCredentialsViewModel(
            recordId,
            name,
            onTokenSuccessHandler,
            vaultId,
            authenticator,
            repository
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only Success is acted on here, so a failed retrieval leaves the dialog open.
        viewModel.state.observe(viewLifecycleOwner) { state ->
            if (state is BaseESignatureViewModel.VerificationState.Success) {
                viewModel.onTokenSuccessHandler(state.eSignatureToken)
                dismiss()
            }
        }

        binding.usernameInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                viewModel.username.value = p0.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { /* NOP */
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { /* NOP */
            }
        })
        // Restores text held by the view model, for example after recreation. Setting the text
        // also fires the watcher, which writes the same value back.
        binding.usernameInput.setText(viewModel.username.value)

        binding.passwordInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                viewModel.password.value = p0.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { /* NOP */
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) { /* NOP */
            }
        })
        binding.passwordInput.setText(viewModel.password.value)

        binding.titleView.name = viewModel.name
        binding.message.text = requireContext().getString(R.string.e_signature_message)

        val completeSignatureButton: ProgressButton = binding.completeButton
        viewModel.loadingState.observe(viewLifecycleOwner, completeSignatureButton::handleState)
        completeSignatureButton.setOnClickListener(::submitCredentials)
        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            completeSignatureButton.setLoading(isLoading)
            // While a request is running, the dialog cannot be cancelled by the user.
            isCancelable = !isLoading
        }
    }

    private fun submitCredentials(view: View) {
        val username = viewModel.username.value ?: ""
        val password = viewModel.password.value ?: ""
        // Submits if either field is non-empty, so a password without a username, or the reverse,
        // still reaches the view model. When both are empty, the tap does nothing.
        if (username.isNotEmpty() || password.isNotEmpty()) {
            viewModel.requestESignatureToken(username, password)
        }
    }

    companion object {
        const val DEFAULT_POSITION = 0
    }
}

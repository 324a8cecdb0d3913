/*
 * Runs the vault login screen. The view model is built lazily from the navigation arguments and
 * the host activity's SSO repository, and the screen then renders its view state through
 * ScreenStateObserver. One-off effects (toasts, a biometric prompt, errors) are collected while
 * the view is started and pass through handleEffect, which first checks window focus and whether
 * an app update dialog is due. When DevLabConfig is enabled, touches on the root view are also
 * watched to open the dev lab screen, and that listener's handler is cleared in onDestroyView.
 */
package velmeria.vault.mobile.ui.main

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import auth.biometric.BiometricPromptHelper
import com.velmeria.vault.mobile.limited.R
import databinding.LoginFragmentBinding
import devlab.DevLabConfig
import errors.ErrorResult
import di.appContainer
import keyboard.hideKeyboard
import velmeria.vault.mobile.util.viewBinding
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import sso.SsoAuthenticationHost
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.coredataapi.biometrics.BiometricRepo
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.navigation.NavigationHost
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.services.playstore.AppUpdateStoredValue
import velmeria.vault.mobile.services.playstore.AppVersionStatus
import velmeria.vault.mobile.ui.createAppViewModel
import velmeria.vault.mobile.ui.error.showSnackbarError
import velmeria.vault.mobile.ui.util.DevLabTouchListener
import velmeria.vault.mobile.ui.util.ScreenStateObserver
import velmeria.vault.mobile.ui.view.DialogButton
import velmeria.vault.mobile.ui.view.SearchBar
import velmeria.vault.mobile.ui.view.showAlertDialog
import velmeria.vault.mobile.util.addBackPressedCallback

/**
 * A [Fragment] for logging in to a mobile vault.
 *
 * When a [factory] is passed in the constructor, it is used to create the view model.
 */
class LoginFragment(
    factory: ViewModelProvider.Factory? = null
) : Fragment(R.layout.login_fragment), NavigationConfig {
    private val binding by viewBinding(LoginFragmentBinding::bind)

    private val navArgs by navArgs<LoginFragmentArgs>()

    /**
     * Built on first access. Because it reads navArgs and casts the activity, it must not be
     * touched before the fragment is attached, and the host activity must implement
     * SsoAuthenticationHost or the cast throws. A username in the arguments wins; null falls back
     * to the one stored for biometrics.
     */
    internal val loginViewModel: LoginViewModel by createAppViewModel(factory) { _ ->
        val ssoAuthenticationRepo = (requireActivity() as SsoAuthenticationHost).ssoAuthenticationRepo()
        val loginParams = navArgs.loginParams
        // prefer the username passed in, otherwise the one stored for biometrics
        val params = loginParams.copy(
            username = loginParams.username ?: biometricRepo.storedUsername()
        )
        val auth = authModule
        // The authenticator and the view model get the same SSO repository as their
        // authStateSyncDelegate. Only the authenticator receives the requested vault id.
        val authenticator = UserAuthenticator(
            authRepo = auth.authRepo,
            authReceiverRepo = auth.authReceiverRepo,
            authStateSyncDelegate = ssoAuthenticationRepo,
            vaultRepo = vaultRepo,
            vaultSelector = vaultSelector,
            requestedVaultId = params.requestedVaultId
        )
        LoginViewModelImpl(
            userSessionRepo = auth.authRepo,
            authRepo = auth.authStateRepo,
            biometricRepo = biometricRepo,
            authenticator = authenticator,
            vaultRepo = vaultRepo,
            authStateSyncDelegate = ssoAuthenticationRepo,
            initialState = LoginViewState(
                true,
                LoginViewStateEvent.Credentials(params.username)
            )
        )
    }

    /**
     * Belongs to the fragment instance, not the view, so it survives view recreation. That is why
     * onDestroyView resets it.
     */
    private val devLabListener = DevLabTouchListener()

    override fun getNavigationOptions(): NavigationConfig.NavigationOptions =
        NavigationConfig.NavigationOptions.NONE

    override fun setupToolbar(toolbarOperator: ToolbarOperator) = Unit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as? NavigationHost)?.hideNavigation()

        if (DevLabConfig.isEnabled()) {
            fun openDevLab() {
                findNavController().navigate(
                    LoginFragmentDirections.devLabFragment()
                )
            }
            with(devLabListener) {
                // All three registrations lead to the same dev lab destination.
                listen(3) { openDevLab() }
                listen(4) { openDevLab() }
                listen(5) { openDevLab() }
            }
            // Set on the root view, so touches anywhere on the screen reach the listener.
            binding.main.setOnTouchListener(devLabListener)
        }

        // FIELDS
        with(binding.loginUsernameInput) {
            addTextChangedListener(UsernameWatcher(this@LoginFragment))
            // One editor action class serves both fields, and the second argument tells them
            // apart.
            setOnEditorActionListener(PasswordEditorAction(this@LoginFragment, 0))
        }
        with(binding.loginPasswordInput) {
            addTextChangedListener(PasswordWatcher(this@LoginFragment))
            setOnEditorActionListener(PasswordEditorAction(this@LoginFragment, 1))
        }

        // BUTTONS
        binding.loginSwitchUser.setOnClickListener(
            ClickAction(this, 0)
        )
        // As with the fields, a single ClickAction class handles both buttons, told apart by its
        // index.
        binding.biometricsLogin.setOnClickListener(
            ClickAction(this, 1)
        )

        // BACK
        addBackPressedCallback(viewLifecycleOwner) {
            // Back closes the whole activity instead of popping the navigation stack.
            requireActivity().finish()
        }

        // RENDER
        loginViewModel.viewState.observe(viewLifecycleOwner, ScreenStateObserver(this))

        // EFFECTS
        loginViewModel.effects
            .flowWithLifecycle(viewLifecycleOwner.lifecycle)
            .onEach {
                // Collection runs in the view lifecycle scope and pauses below STARTED, so no
                // effect is handled without a live view.
                handleEffect(it)
            }.launchIn(
                viewLifecycleOwner.lifecycleScope
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (DevLabConfig.isEnabled()) {
            // Drops pending callbacks and recorded touch events so nothing from the destroyed view
            // carries over to the next one.
            devLabListener.handler
                .removeCallbacksAndMessages(null)
            devLabListener.events.fill(null)
        }
    }

    override fun onDialogDismissed(searchbar: SearchBar?) {
        // no-op
    }

    /**
     * Returns true only when the stored update criteria are met and the Play Store reports a
     * status other than UP_TO_DATE. If the status fetch fails, getOrNull gives null and is read as
     * UP_TO_DATE. For example, criteria met but fetch failed gives false, so the effect is
     * handled.
     */
    private suspend fun dialogWillShow(): Boolean {
        val updateCriteriaMet = AppUpdateStoredValue(
            appContainer.keyValueStore
        ).asFlow().first().isUpdateCriteriaMet()

        // an unknown version status counts as up to date
        val updateAvailable =
            (appContainer.playStoreManager.fetchAppVersionStatus()
                .getOrNull() ?: AppVersionStatus.UP_TO_DATE) != AppVersionStatus.UP_TO_DATE

        if (updateCriteriaMet && updateAvailable) return true

        return false
    }

    /**
     * The keyboard is hidden before the checks, so it goes away even when the effect is then
     * dropped. A dropped effect is not queued again here.
     */
    private suspend fun handleEffect(it: LoginEffect) {
        hideKeyboard()
        // Effects are only handled while the activity has window focus
        if (requireActivity().hasWindowFocus().not()) return

        // An app update dialog takes precedence over the effect
        if (dialogWillShow()) return

        when (it) {
            is LoginEffect.ShowToast -> {
                Toast.makeText(context, it.message, Toast.LENGTH_LONG).show()
            }
            is LoginEffect.ShowBiometricsPrompt -> {
                val crypto = it.cryptoObject

                // Launched in the fragment's own scope rather than the view's. It suspends until
                // the prompt callback created by BiometricPromptHelper resumes the continuation.
                lifecycleScope.launch {
                    val promptInfo = BiometricPromptHelper.buildPromptInfo(
                        context = requireContext(),
                        titleResId = R.string.prompt_info_login_title,
                        descriptionResId = R.string.prompt_info_login_description,
                    )
                    // the prompt's callback resumes with the authentication response
                    val response: Response<ErrorResult, BiometricPrompt.AuthenticationResult> =
                        suspendCancellableCoroutine { continuation ->
                            val prompt = BiometricPromptHelper.createPrompt(
                                fragment = this@LoginFragment,
                                continuation = continuation
                            )
                            // Passing the view model's crypto object ties the authentication to
                            // that cipher, and the result later hands it back to
                            // loginWithBiometrics.
                            prompt.authenticate(promptInfo, crypto)
                        }
                    // Only success goes on to login. Error responses are not acted on in this
                    // block.
                    response.onSuccess { result ->
                        loginViewModel.loginWithBiometrics(result)
                    }
                }
            }
            is LoginEffect.ShowError -> {
                when (val error = it.error) {
                    is LoginError.Decryption -> {
                        val context = requireContext()
                        // An invalidated key gets the "device reconfigured" message. Every other
                        // decryption error asks the user to re-enter credentials. Both cases share
                        // the same title.
                        val messageRes = when (error.decryptionError) {
                            BiometricRepo.DecryptionError.INVALIDATED_KEY -> R.string.login_biometrics_device_reconfigured_message
                            else -> R.string.login_biometrics_reenter_credentials
                        }
                        showAlertDialog(
                            context,
                            context.getString(R.string.login_biometrics_device_reconfigured_title),
                            context.getString(messageRes),
                            DialogButton.create(context.getString(R.string.button_ok))
                        )
                    }
                    is LoginError.Message -> {
                        // Uses the fragment's current root view, looked up at the moment the
                        // effect is handled.
                        view.showSnackbarError(error.stringId)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Exposed as a static field on the class for Java callers.
         */
        @JvmField
        val devLabSequence = arrayOf(6, 2, 5, 3)
    }
}

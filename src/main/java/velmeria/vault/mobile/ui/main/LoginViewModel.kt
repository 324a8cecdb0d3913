/*
 * Drives the login screen. Typed credentials are held in fields; login() checks them, and signIn()
 * disables the form, authenticates in viewModelScope, then either stores the credentials and
 * records the sign-in, or re-enables the form with a toast. Biometric sign-in runs from
 * requestBiometrics() to the prompt effect to loginWithBiometrics(), which decrypts the stored
 * credentials and reuses signIn. State goes to the screen as LiveData, and one-off effects go as a
 * flow read from a buffered channel.
 */
package velmeria.vault.mobile.ui.main

import androidx.annotation.StringRes
import androidx.biometric.BiometricPrompt
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmeria.vault.mobile.limited.R
import errors.ErrorResult
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import sso.SsoAuthenticationRepo
import vaultstore.VaultRepository
import velmeria.vault.mobile.coredataapi.biometrics.BiometricRepo
import velmeria.vault.mobile.featurelogin.AuthRepo
import velmeria.vault.mobile.featurelogin.AuthStateRepo

/** The login screen: [isEnabled] while it takes input, and what it shows. */
data class LoginViewState(val isEnabled: Boolean, val event: LoginViewStateEvent)

sealed class LoginViewStateEvent {
    /** The credential form for [username]; [biometrics] when stored credentials allow a biometric sign-in. */
    data class Credentials(val username: String?, val biometrics: Boolean = false) : LoginViewStateEvent()
}

sealed class LoginEffect {
    data class ShowToast(val message: String) : LoginEffect()
    data class ShowBiometricsPrompt(val cryptoObject: BiometricPrompt.CryptoObject) : LoginEffect()
    data class ShowError(val error: LoginError) : LoginEffect()
}

sealed class LoginError {
    data class Decryption(val decryptionError: BiometricRepo.DecryptionError) : LoginError()
    data class Message(@StringRes val stringId: Int) : LoginError()
}

abstract class LoginViewModel : ViewModel() {
    abstract val viewState: LiveData<LoginViewState>
    abstract val effects: Flow<LoginEffect>

    abstract fun onUsernameChanged(username: String)
    abstract fun onPasswordChanged(password: String)
    abstract fun login()
    abstract fun switchUser()
    abstract fun requestBiometrics()
    abstract fun loginWithBiometrics(result: BiometricPrompt.AuthenticationResult)
}

class LoginViewModelImpl(
    @Suppress("UNUSED_PARAMETER") userSessionRepo: AuthRepo, // the authenticator signs in with it
    private val authRepo: AuthStateRepo,
    private val biometricRepo: BiometricRepo,
    private val authenticator: UserAuthenticator,
    @Suppress("UNUSED_PARAMETER") vaultRepo: VaultRepository,
    @Suppress("UNUSED_PARAMETER") authStateSyncDelegate: SsoAuthenticationRepo,
    initialState: LoginViewState,
) : LoginViewModel() {
    /**
     * The biometrics flag is recomputed from whether a username is stored, not taken from the
     * caller.
     */
    private val state = MutableLiveData(initialState.withBiometrics())
    /**
     * trySend never suspends: it returns a failure instead of waiting if the buffer is full.
     */
    private val effectChannel = Channel<LoginEffect>(Channel.BUFFERED)
    /**
     * Seeded from the initial event, so a prefilled username signs in without being typed again.
     */
    private var username = (initialState.event as? LoginViewStateEvent.Credentials)?.username.orEmpty()
    private var password = ""

    override val viewState: LiveData<LoginViewState> = state
    override val effects = effectChannel.receiveAsFlow()

    override fun onUsernameChanged(username: String) {
        this.username = username
    }

    override fun onPasswordChanged(password: String) {
        this.password = password
    }

    override fun login() {
        // Blank means empty or whitespace, so a username of "  " is refused; the password is
        // checked only for emptiness.
        if (username.isBlank() || password.isEmpty()) {
            effectChannel.trySend(LoginEffect.ShowError(LoginError.Message(R.string.login_missing_credentials)))
        } else {
            // Only the username is trimmed: "bob " signs in as "bob", and the password goes as
            // typed.
            signIn(username.trim(), password)
        }
    }

    /** Forgets the stored user, and the credentials kept for biometric sign-in. */
    override fun switchUser() {
        biometricRepo.clear()
        username = ""
        // The flag keeps its false default here, since the stored credentials were just cleared.
        state.value = LoginViewState(true, LoginViewStateEvent.Credentials(null))
    }

    override fun requestBiometrics() {
        biometricRepo.cryptoObject()
            .onSuccess { effectChannel.trySend(LoginEffect.ShowBiometricsPrompt(it)) }
            .onError { decryptionFailed(it) }
    }

    override fun loginWithBiometrics(result: BiometricPrompt.AuthenticationResult) {
        // A result without a crypto object or cipher is reported as FAILED.
        val cipher = result.cryptoObject?.cipher ?: return decryptionFailed(BiometricRepo.DecryptionError.FAILED)
        biometricRepo.decrypt(cipher)
            .onSuccess { (username, password) -> signIn(username, password) }
            .onError { decryptionFailed(it) }
    }

    private fun decryptionFailed(error: BiometricRepo.DecryptionError) {
        // Keeps isEnabled as it was and only refreshes the biometrics flag before reporting the
        // error.
        state.value = state.value!!.withBiometrics()
        effectChannel.trySend(LoginEffect.ShowError(LoginError.Decryption(error)))
    }

    /** Signs in on the server; the credentials are kept for the next biometric sign-in. */
    private fun signIn(username: String, password: String) {
        // The form is disabled and the biometric option hidden while the request runs.
        state.value = LoginViewState(false, LoginViewStateEvent.Credentials(username))
        viewModelScope.launch {
            authenticator.authenticate(username, password)
                .onSuccess {
                    // Credentials are stored before the signed-in state is reported.
                    biometricRepo.store(username, password)
                    authRepo.signedIn(it)
                }
                .onError {
                    state.value = LoginViewState(true, LoginViewStateEvent.Credentials(username)).withBiometrics()
                    // Shows the server's message text when there is one, otherwise the error's
                    // toString().
                    effectChannel.send(LoginEffect.ShowToast((it as? ErrorResult.Generic.Message)?.text ?: it.toString()))
                }
        }
    }

    /**
     * Every state passed here must hold a Credentials event, or the cast fails.
     */
    private fun LoginViewState.withBiometrics() = copy(
        event = (event as LoginViewStateEvent.Credentials).copy(biometrics = biometricRepo.storedUsername() != null)
    )
}

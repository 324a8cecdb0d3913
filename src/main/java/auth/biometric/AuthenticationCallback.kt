package auth.biometric

import androidx.biometric.BiometricPrompt
import errors.ErrorResult
import velmeria.vault.mobile.common.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Resumes [continuation] with a success carrying the result, or a failure with the error text.
 * A rejected attempt (onAuthenticationFailed) is not final: the prompt stays up.
 */
class AuthenticationCallback(continuation: Continuation<*>) : BiometricPrompt.AuthenticationCallback() {
    @Suppress("UNCHECKED_CAST")
    private val continuation = continuation as Continuation<Response<ErrorResult, BiometricPrompt.AuthenticationResult>>

    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) =
        continuation.resume(Response.success(result))

    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) =
        continuation.resume(Response.failure(ErrorResult.Generic.Message(errString.toString())))
}

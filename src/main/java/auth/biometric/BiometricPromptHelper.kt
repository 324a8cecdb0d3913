package auth.biometric

import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.biometric.AuthenticatorUtils
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.velmeria.vault.mobile.limited.R
import kotlin.coroutines.Continuation

/**
 * Convenience class for creating a [BiometricPrompt].
 */
object BiometricPromptHelper {
    
    /**
     * Create a [BiometricPrompt] for a [fragment]. The [continuation] is handed to the authentication callback.
     */
    fun createPrompt(fragment: Fragment, continuation: Continuation<*>): BiometricPrompt {
        // The main executor makes the prompt deliver its callbacks on the main thread.
        val executor = ContextCompat.getMainExecutor(fragment.requireContext())
        val callback = AuthenticationCallback(continuation)

        return BiometricPrompt(fragment, executor, callback)
    }

    /**
     * Build a [BiometricPrompt.PromptInfo] with the provided arguments.
     *
     * @param context used to get localized strings
     * @param titleRes resource for the title of the prompt
     * @param descriptionRes resource for the description of the prompt
     */
    fun buildPromptInfo(context: Context, titleRes: Int, descriptionRes: Int): BiometricPrompt.PromptInfo {
        val title = context.getString(titleRes)
        val description = context.getString(descriptionRes)
        val negativeText = context.getString(R.string.button_cancel)

        // Only the title is checked; an empty description is passed through unchanged.
        if (TextUtils.isEmpty(title)) {
            throw IllegalArgumentException("Title must be set and non-empty.")
        }

        // Strong biometrics only, without device credential, so the cancel text is required below.
        val authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG
        
        if (!AuthenticatorUtils.isSupportedCombination(authenticators)) {
            throw IllegalArgumentException(
                "Authenticator combination is unsupported on API ${Build.VERSION.SDK_INT}: "
                    + "BIOMETRIC_STRONG"
            )
        }

        // With BIOMETRIC_STRONG alone this is false, so only the first branch can apply: it throws
        // when the cancel string is empty.
        val allowCredential = AuthenticatorUtils.isDeviceCredentialAllowed(authenticators)
        if (TextUtils.isEmpty(negativeText) && !allowCredential) {
            throw IllegalArgumentException("Negative text must be set and non-empty.")
        } else if (!TextUtils.isEmpty(negativeText) && allowCredential) {
            throw IllegalArgumentException(
                "Negative text must not be set if device credential authentication is allowed.")
        }
    
        // Positional arguments: title, no subtitle, description, negative text,
        // confirmation-required and device-credential flags, authenticators.
        return BiometricPrompt.PromptInfo(
            title, null, description, negativeText,
            false, false,
            authenticators)
    }
}

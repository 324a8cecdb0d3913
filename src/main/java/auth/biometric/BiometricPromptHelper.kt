package auth.biometric

import android.content.Context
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
     * @param titleResId resource for the title of the prompt
     * @param descriptionResId resource for the description of the prompt
     */
    fun buildPromptInfo(context: Context, titleResId: Int, descriptionResId: Int): BiometricPrompt.PromptInfo {
        val title = context.getString(titleResId)
        val description = context.getString(descriptionResId)
        val negativeText = context.getString(R.string.button_cancel)

        // Strong biometrics only, without device credential, so the cancel text is required below.
        val authenticators = BiometricManager.Authenticators.BIOMETRIC_STRONG

        // build() throws when the title or the cancel text is empty; an empty description is
        // passed through unchanged.
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(title)
            .setDescription(description)
            .setNegativeButtonText(negativeText)
            .setAllowedAuthenticators(authenticators)
            .build()
    }
}

package androidx.biometric

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

private fun FragmentActivity.prompt() = ViewModelProvider(this)[BiometricViewModel::class.java]

fun biometricPromptShown(activity: FragmentActivity) = activity.prompt().cryptoObject != null

/** A prompt without a crypto object (an e-signature's) is showing. */
fun biometricPromptShowing(activity: FragmentActivity) = activity.prompt().isPromptShowing

/** Hands the shown biometric prompt a recognised biometric, as the device's sensor would. */
fun succeedBiometricPrompt(activity: FragmentActivity) {
    val prompt = activity.prompt()
    prompt.clientCallback.onAuthenticationSucceeded(
        BiometricPrompt.AuthenticationResult(prompt.cryptoObject, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC)
    )
}

package config

import velmeria.vault.mobile.coredataapi.auth.type.AuthenticationType

/**
 * How [signer] (the user [email] signs in as) signs record [recordId]: with the device's biometrics
 * when [biometricEnabled], else as [authenticationType] says (a password, or the vault's sign-in page).
 */
data class ESignatureConfig(
    val signer: String,
    val biometricEnabled: Boolean,
    val authenticationType: AuthenticationType,
    val recordId: String,
    val email: String,
)

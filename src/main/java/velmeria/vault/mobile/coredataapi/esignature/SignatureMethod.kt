package velmeria.vault.mobile.coredataapi.esignature

/** How the signer was verified on the device before the server gives an e-signature token. */
enum class SignatureMethod { BIOMETRIC }

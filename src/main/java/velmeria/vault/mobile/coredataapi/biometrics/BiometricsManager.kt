package velmeria.vault.mobile.coredataapi.biometrics

/** Biometric sign-in (LocalComponent), done by BiometricRepo; no member is called yet. */
interface BiometricsManager

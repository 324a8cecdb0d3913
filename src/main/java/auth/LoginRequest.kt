package auth

import kotlinx.serialization.Serializable

/** A user's password, checked again by the vault server (an e-signature); [vaultId] null: the open vault. */
@Serializable
data class LoginRequest(val username: String, val password: String, val rememberMe: Boolean, val vaultId: Int?)

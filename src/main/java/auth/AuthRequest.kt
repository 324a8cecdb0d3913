package auth

import kotlinx.serialization.Serializable

/** Re-authentication of [username] in [vaultId]: by the vault's stored [key], or with a live session id as [url]. */
@Serializable
data class AuthRequest(val username: String, val url: String, val key: String, val vaultId: Int)

package vaultsession

import kotlinx.serialization.Serializable

/** The server's answer to a sign-in: the session's [vault] and every vault the user may open. */
@Serializable
data class VaultSession(val vault: Vault, val vaults: List<Vault>) {
    @Serializable
    data class Vault(val id: Int, val name: String, val domain: String, val url: String, val sessionId: String = "", val key: String = "")
}

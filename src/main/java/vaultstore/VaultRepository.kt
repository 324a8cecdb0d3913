package vaultstore

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import velmeria.vault.mobile.containers.datastore.ApplicationDataStore

/** The vaults known on this device, and the one the app opens at start. */
class VaultRepository(private val dataStore: ApplicationDataStore) {
    /** The vault session to restore at start: its user, vault, address and key. */
    @Serializable
    data class ActiveVault(val username: String, val vaultId: Int, val url: String, val key: String)

    fun activeVault(): ActiveVault? = dataStore.get(ACTIVE_VAULT)?.let { Json.decodeFromString(ActiveVault.serializer(), it) }

    fun setActiveVault(vault: ActiveVault?) = dataStore.put(ACTIVE_VAULT, vault?.let { Json.encodeToString(ActiveVault.serializer(), it) })

    /** The vaults [username] had on this device; none for a user new here. */
    fun vaultIds(username: String): Set<Int> =
        dataStore.get(username, VAULT_IDS)?.split(',')?.filter(String::isNotEmpty)?.map(String::toInt)?.toSet().orEmpty()

    fun updateVaults(username: String, vaultIds: Set<Int>) = dataStore.put(username, VAULT_IDS, vaultIds.joinToString(","))

    private companion object {
        const val ACTIVE_VAULT = "active_vault"
        const val VAULT_IDS = "vault_ids"
    }
}

package vaultstore

import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import vaultsession.VaultSession
import velmeria.vault.mobile.containers.datastore.ApplicationDataStore
import velmeria.vault.mobile.coredataapi.vault.VaultInfo
import java.time.Instant

/** The vaults known on this device, and the one the app opens at start. */
class VaultRepository(private val dataStore: ApplicationDataStore) {
    /** The vault session to restore at start: its user, vault, address and key. */
    @Serializable
    data class ActiveVault(val username: String, val vaultId: Int, val url: String, val key: String)

    fun activeVault(): ActiveVault? = dataStore.get(ACTIVE_VAULT)?.let { Json.decodeFromString(ActiveVault.serializer(), it) }

    /** Also notes when the vault was opened, which the vault lists sort by. */
    fun setActiveVault(vault: ActiveVault?) {
        vault?.let { dataStore.put(it.username, OPENED + it.vaultId, Instant.now().toString()) }
        dataStore.put(ACTIVE_VAULT, vault?.let { Json.encodeToString(ActiveVault.serializer(), it) })
    }

    /** The vaults [username] may open, as the server last listed them, each with when it was last opened here. */
    fun vaults(username: String): List<VaultInfo> =
        dataStore.get(username, VAULTS)?.let { Json.decodeFromString(vaultList, it) }.orEmpty()
            .map { VaultInfo(it.id, it.name, it.domain, dataStore.get(username, OPENED + it.id)?.let(Instant::parse)) }

    fun saveVaults(username: String, vaults: List<VaultSession.Vault>) = dataStore.put(username, VAULTS, Json.encodeToString(vaultList, vaults))

    /** The vaults [username] had on this device; none for a user new here. */
    fun vaultIds(username: String): Set<Int> =
        dataStore.get(username, VAULT_IDS)?.split(',')?.filter(String::isNotEmpty)?.map(String::toInt)?.toSet().orEmpty()

    fun updateVaults(username: String, vaultIds: Set<Int>) = dataStore.put(username, VAULT_IDS, vaultIds.joinToString(","))

    private companion object {
        const val ACTIVE_VAULT = "active_vault"
        const val VAULT_IDS = "vault_ids"
        const val VAULTS = "vaults"
        const val OPENED = "opened_"
        val vaultList = ListSerializer(VaultSession.Vault.serializer())
    }
}

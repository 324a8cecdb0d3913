package container

import kotlinx.coroutines.CoroutineScope
import items.ItemRequest
import vaultsession.VaultSession
import velmeria.vault.mobile.data.models.vql.RecordNameQuerierFactory

/** The vault container: what lives as long as the user's session in one vault. */
interface NavGraphScope : CoroutineScope {
    val vaultId: Int
    val session: VaultSession
    val itemRequest: ItemRequest

    /** The vaults the user may open, as the server listed them with this vault's session. */
    fun vaults(): List<VaultSession.Vault> = session.vaults

    fun recordNameQuerierFactory(): RecordNameQuerierFactory
}

package velmeria.vault.mobile.coredataapi.vault

import java.time.Instant

/** A vault the user may open, and when the user last opened it on this device (null: never). */
data class VaultInfo(val id: Int, val name: String, val domain: String, val viewDate: Instant?)

/** The order of the vault lists; the sort preference keeps its name. Ties keep the server's order. */
enum class VaultSortingStrategy(val comparator: Comparator<VaultInfo>) {
    LastLoginTimeFirst(compareByDescending { it.viewDate }),
    NameAToZ(compareBy { it.name.lowercase() }),
}

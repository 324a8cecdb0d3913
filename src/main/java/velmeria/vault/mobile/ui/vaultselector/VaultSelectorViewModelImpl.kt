package velmeria.vault.mobile.ui.vaultselector

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavDirections
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import vaultstore.VaultRepository
import velmeria.vault.mobile.coredataapi.vault.VaultInfo
import velmeria.vault.mobile.coredataapi.vault.VaultSortingStrategy
import velmeria.vault.mobile.data.models.user.UserInfoStoredValue

/** A row of the vault selector: [vault], checked when it is the selected one. */
data class VaultItem(val vault: VaultInfo, val isSelected: Boolean)

/** What the vault selector asks of its screen. */
sealed interface VaultSelectorEffect

/** Open another screen. */
class NavigationTo(directions: NavDirections) : VaultSelectorEffect, NavDirections by directions

/** [vaultId] is chosen: back to the screen that asked, with it. */
data class VaultSelected(val vaultId: Int) : VaultSelectorEffect

/** Show the vaults of every domain. */
data object CrossDomain : VaultSelectorEffect

/** The vaults of [username] in [strategy]'s order, [vaultId]'s checked, for the user to choose one. */
class VaultSelectorViewModelImpl(
    private var vaultId: Int,
    private val username: String,
    private val vaultRepository: VaultRepository,
    userInfo: UserInfoStoredValue,
    private var strategy: VaultSortingStrategy,
) : ViewModel() {
    private val items = MutableLiveData<List<VaultItem>>()
    val vaults: LiveData<List<VaultItem>> = items
    private val effects = Channel<VaultSelectorEffect>(Channel.BUFFERED)
    val effect = effects.receiveAsFlow()

    init {
        show()
    }

    private fun show() {
        items.value = vaultRepository.vaults(username).sortedWith(strategy.comparator).map { VaultItem(it, it.id == vaultId) }
    }

    fun onFilter(strategy: VaultSortingStrategy) {
        this.strategy = strategy
        show()
    }

    fun onVaultSelected(vault: VaultInfo) {
        vaultId = vault.id
        show()
        effects.trySend(VaultSelected(vault.id))
    }
}

package velmeria.vault.mobile.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import container.NavGraphScope
import session.VaultSessionProvider
import viewmodel.savedstate.NavGraphViewModelFactory
import viewmodel.ViewModelContext

/**
 * Function that returns a [ViewModel] associated with a [NavGraphScope].
 *
 * @param [fragment] [Fragment] used to retrieve the [NavGraphScope].
 * @param [withContext] function that returns a [ViewModel] connected to the [NavGraphScope].
 * @return [ViewModel] for the [NavGraphScope].
 */
internal class FragmentVaultContainerCreator(
    private val fragment: Fragment,
    private val withContext: (NavGraphScope, ViewModelContext) -> ViewModel,
) : (SavedStateHandle) -> ViewModel {

    /**
     * The lookup happens per creation, so a vault that becomes available after this creator is
     * built is still picked up.
     */
    override fun invoke(handle: SavedStateHandle): ViewModel {
        val appContainer = VaultSessionProvider.get(fragment)
        // With no vault container scope available this throws IllegalStateException instead of
        // creating a ViewModel.
        val vaultContainer = appContainer.vaultContainerProvider()?.navGraphScope
            ?: error("Vault is not ready.")
        return NavGraphViewModelFactory.create(handle, appContainer, withContext, vaultContainer)
    }
}

/*
 * Builds the vault switcher view model from the services held by an AppContainer. Each call to
 * create makes a new VaultSwitcherViewModelImpl. Any other requested class causes an exception.
 */
package velmeria.vault.mobile.ui.main.vaultswitcher

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import container.AppContainer

class VaultViewModelFactory(val appContainer: AppContainer): ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(c: Class<T>): T {
        // The check passes when c is VaultSwitcherViewModel or one of its supertypes, so the
        // implementation can be cast to T.
        if (c.isAssignableFrom(VaultSwitcherViewModel::class.java)) {
            return VaultSwitcherViewModelImpl(
                appContainer.vaultRepository(),
                appContainer.sessionManager(),
                appContainer,
                appContainer.preferences(),
                appContainer.networkMonitor(),
                appContainer.dispatchers()
            ) as T
        }
        // This is a plain Exception, not IllegalArgumentException.
        throw Exception(
            "VaultViewModelFactory can only create VaultViewModels," +
                    "you passed in type " + c
        )
    }
}

/*
 * Screen for picking a vault. The list comes from the view model's vaults LiveData, and a row tap
 * goes to onVaultSelected. The filter menu item opens a dialog whose chosen sort strategy goes to
 * onFilter. One-off effects from the view model drive navigation. VaultSelected hands the vault id
 * back and pops this screen, and CrossDomain opens this screen again with isCrossDomain set. The
 * view model is built from the nav args' selected vault id, the session's username and the stored
 * sort order.
 */
package velmeria.vault.mobile.ui.vaultselector

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import container.AppContainer
import com.velmeria.vault.mobile.limited.R
import di.findAppContainer
import velmeria.vault.mobile.MainActivity
import velmeria.vault.mobile.util.viewBinding
import velmeria.vault.mobile.util.navigateTo
import velmeria.vault.mobile.util.setSavedStateValue
import kotlinx.coroutines.launch
import velmeria.vault.mobile.coredataapi.vault.VaultSortingStrategy
import velmeria.vault.mobile.data.models.user.UserInfoStoredValue
import velmeria.vault.mobile.ui.createAppViewModel
import velmeria.vault.mobile.ui.main.vaultswitcher.VaultSwitcherFilterDialog
import velmeria.vault.mobile.ui.util.ScreenStateObserver

class VaultSelectorFragment(
    factory: ViewModelProvider.Factory? = null) : Fragment(R.layout.layout_vault_selector) {
    private val navArgs by navArgs<VaultSelectorFragmentArgs>()
    private val binding by viewBinding(VaultSelectorFragmentBinder)
    private val navController: NavController by lazy { findNavController() }

    /**
     * The lambda's receiver is passed as the AppContainer and its argument as the
     * SavedStateHandle.
     */
    private val vaultSelectorViewModel: VaultSelectorViewModelImpl by createAppViewModel(factory) {
        createViewModel(this, it)
    }

    private fun createViewModel(appContainer: AppContainer, savedStateHandle: SavedStateHandle): VaultSelectorViewModelImpl {
        val container = findAppContainer()
        // A logged-in session is required when the view model is created; a null userSession
        // throws NullPointerException here.
        val session = container.userSession!!
        // A missing key or null context yields LastLoginTimeFirst, but a stored string that is not
        // a VaultSortingStrategy name makes valueOf throw IllegalArgumentException.
        return VaultSelectorViewModelImpl(
            navArgs.selectedVaultId,
            session.username,
            appContainer.vaultRepository,
            UserInfoStoredValue(container.applicationDataStore),
            // Stored sort order, falling back to the most recent login first
            context
                ?.getSharedPreferences(getString(R.string.pref_vault_switcher_filter), 0)
                ?.getString(
                    getString(R.string.pref_vault_switcher_filter_key_sort),
                    VaultSortingStrategy.LastLoginTimeFirst.name)
                ?.let { VaultSortingStrategy.valueOf(it) }
                ?: VaultSortingStrategy.LastLoginTimeFirst)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the fragment's options-menu callbacks below are not invoked.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.common_filter_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.filter) {
            VaultSwitcherFilterDialog(requireContext()).apply {
                onStrategySelected = { vaultSelectorViewModel.onFilter(it) }
                show()
            }
            // Returning true marks the filter item as handled; any other item falls through to
            // super.
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as? MainActivity)?.navigationUiManager?.setTitleAndSubtitle(
            getString(R.string.vault_selector_page_title),
            null)

        binding.vaultList.run {
            layoutManager = LinearLayoutManager(context)
            // A new adapter is created for each view; a row tap passes only the item's vault to
            // the view model.
            adapter = VaultListAdapter({item ->
                vaultSelectorViewModel.onVaultSelected(item.vault)
            })
        }
        vaultSelectorViewModel.vaults.observe(viewLifecycleOwner, ScreenStateObserver(this))
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return, so
            // effects are never acted on while the screen is stopped.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                vaultSelectorViewModel.effect.collect { effect ->
                    when (effect) {
                        is NavigationTo -> navController.navigateTo(effect)
                        is VaultSelected -> {
                            // The id is handed over under the key selectedVaultId before
                            // navigateUp leaves this screen.
                            navController.setSavedStateValue("selectedVaultId", effect.vaultId)
                            navController.navigateUp()
                        }
                        is CrossDomain -> {
                            navController.navigate(
                                    VaultSelectorFragmentDirections.actionVaultSelectFragmentSelf(
                                            isCrossDomain = true
                                    )
                            )
                        }
                    }
                }
            }
        }
    }

    companion object
}

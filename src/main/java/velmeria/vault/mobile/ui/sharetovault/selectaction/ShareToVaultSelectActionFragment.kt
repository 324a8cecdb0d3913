/*
 * Shows the actions that can be taken on shared content, using a view model obtained through
 * createNavGraphViewModel for R.id.share_to_vault_graph. onViewCreated sets the page title and
 * attaches a ShareActionAdapter whose taps go to ShareActionClickListener. It then observes the
 * view model's viewState with ShareToVaultObserver and launches the setup effects collector in the
 * view lifecycle scope.
 */
package velmeria.vault.mobile.ui.sharetovault.selectaction

import velmeria.vault.mobile.util.viewBinding
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.databinding.LayoutShareToVaultSelectActionFragmentBinding
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultViewModelImpl
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultViewModel
import velmeria.vault.mobile.ui.util.AppStateFragment
import kotlinx.coroutines.launch

class ShareToVaultSelectActionFragment(factory: ViewModelProvider.Factory? = null) :
    AppStateFragment(R.layout.layout_share_to_vault_select_action_fragment) {

    private val binding by viewBinding(LayoutShareToVaultSelectActionFragmentBinding::bind)
    /**
     * The lookup is deferred to first use, because findNavController needs the fragment to already
     * sit in a navigation host.
     */
    private val navController by lazy {
        findNavController()
    }

  /**
   * The lambda builds ShareToVaultViewModelImpl from the saved state handle, vaultService() and
   * dependencies taken from it.appComponent; the optional factory is passed along beside it.
   */
  internal val shareToVaultViewModel: ShareToVaultViewModel by
    createNavGraphViewModel(factory, R.id.share_to_vault_graph) {
        ShareToVaultViewModelImpl.create(it.savedStateHandle, vaultService(), it.appComponent.sharedFileReader(),
            it.appComponent.uploadScheduler(), it.appComponent.vaultSessionRepository(), it.appComponent.coroutineDispatchers())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireActivity().setTitle(R.string.share_to_vault_select_action_page_title)
        binding.actionList.let{
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = ShareActionAdapter(ShareActionClickListener(this))
        }

        // The observer and the coroutine are both tied to viewLifecycleOwner, so they end when the
        // view is destroyed. A recreated view then starts new ones instead of stacking duplicates.
        shareToVaultViewModel.viewState.observe(viewLifecycleOwner, ShareToVaultObserver(this))
        viewLifecycleOwner.lifecycleScope.launch {
            this@ShareToVaultSelectActionFragment.collectShareToVaultSelectActionFragmentSetupEffects()
        }
    }
}

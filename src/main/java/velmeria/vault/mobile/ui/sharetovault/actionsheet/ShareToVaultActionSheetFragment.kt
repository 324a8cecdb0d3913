/*
 * Shows the share-to-vault action sheet: the shared files, the chosen vault and action, and a
 * submit control, all driven by a view model scoped to the share_to_vault_graph navigation graph.
 * setupView wires click listeners and the file list, then subscribes to three inputs: a one-shot
 * vault choice returned through the back stack entry's saved state, the view-state LiveData, and
 * the effects flow handled by EffectCollector. The view model is built lazily on first access,
 * from the navigation arguments packed into a Bundle plus services from the app component. Every
 * subscription is tied to the view lifecycle, so it ends when the view is destroyed.
 */
package velmeria.vault.mobile.ui.sharetovault.actionsheet

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmeria.vault.mobile.limited.R
import java.io.Serializable
import kotlinx.coroutines.launch
import velmeria.vault.mobile.databinding.LayoutShareToVaultActionSheetFragmentBinding
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultViewModel
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultViewModelImpl
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultViewState
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.util.recyclerview.addDivider
import velmeria.vault.mobile.util.BackPressUtil
import velmeria.vault.mobile.util.viewBinding

/**
 * pendingState is handed unchanged as the first argument to createNavGraphViewModel.
 */
class ShareToVaultActionSheetFragment(pendingState: ViewModelProvider.Factory? = null) :
    AppStateFragment(R.layout.layout_share_to_vault_action_sheet_fragment) {

    private val navArgs: ShareToVaultActionSheetFragmentArgs by navArgs()

    val binding by viewBinding(LayoutShareToVaultActionSheetFragmentBinding::bind)

    /**
     * Lazy, so findNavController runs on first use, when the fragment is attached and hosted by a
     * NavHost; EffectCollector also navigates through this property.
     */
    val navController: NavController by lazy { findNavController() }

    /**
     * createNavGraphViewModel receives the graph id, a builder for the default-arguments Bundle
     * and a creation lambda; the lambda's it supplies the savedStateHandle and the appComponent.
     */
    val shareToVaultViewModel: ShareToVaultViewModel by createNavGraphViewModel(
        pendingState,
        R.id.share_to_vault_graph,
        {
            // Default arguments handed to the nav-graph scoped view model
            val args = navArgs
            val bundle = Bundle()
            // Intent implements Parcelable on Android, so this check passes and the shared Intent
            // is stored with putParcelable under the "sharedData" key.
            if (Parcelable::class.java.isAssignableFrom(Intent::class.java)) {
                bundle.putParcelable("sharedData", args.sharedData)
            } else {
                if (!Serializable::class.java.isAssignableFrom(Intent::class.java)) {
                    throw UnsupportedOperationException(
                        Intent::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                    )
                }
                // Serializable fallback, reached only when the Intent class is not Parcelable; the
                // earlier check throws when it is neither.
                bundle.putSerializable("sharedData", args.sharedData as Serializable)
            }
            bundle
        }
    ) {
        // Dependencies come from the app component, except vaultService(), which is inherited from
        // AppStateFragment.
        ShareToVaultViewModelImpl.create(
            it.savedStateHandle,
            vaultService(),
            it.appComponent.sharedFileReader(),
            it.appComponent.uploadScheduler(),
            it.appComponent.vaultSessionRepository(),
            it.appComponent.coroutineDispatchers()
        )
    }

    override fun getNavigationOptions(): NavigationConfig.NavigationOptions =
        NavigationConfig.NavigationOptions.SHARE_TO_VAULT

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        binding.closePage.setOnClickListener(ActionSheetClickListener(this, 0))

        binding.fileList.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = ShareToVaultFileListAdapter(context) {
                // A tapped file is sent to the view model as an ItemClick that carries only that
                // item's uri.
                val itemClickState = ShareToVaultViewState.ItemClick(it.uri)
                shareToVaultViewModel.siteManager(itemClickState)
            }
            addDivider(R.drawable.divider_gray_thin)
        }

        binding.vaultSectionLayout.setOnClickListener(ActionSheetClickListener(this, 1))
        binding.actionSectionLayout.setOnClickListener(ActionSheetClickListener(this, 2))
        binding.submit.setOnClickListener(ActionSheetClickListener(this, 3))

        val lifecycleOwner = viewLifecycleOwner

        // Fragment communication: result of the vault selector
        val onVaultSelected: (Int) -> Unit = { selectedVaultId ->
            shareToVaultViewModel.siteManager(ShareToVaultViewState.VaultSelected(selectedVaultId))
        }
        // currentBackStackEntry can be null; then no vault-selection result is observed.
        val savedStateHandle = navController.currentBackStackEntry?.savedStateHandle
        savedStateHandle?.getLiveData<Int>("selectedVaultId")?.observe(lifecycleOwner) { selectedVaultId ->
            onVaultSelected(selectedVaultId)
            // The key is removed once consumed, so a stored selection is applied once and is not
            // sent again when the view is recreated and the LiveData is observed anew.
            savedStateHandle.remove<Int>("selectedVaultId")
        }

        // View state
        shareToVaultViewModel.viewState.observe(viewLifecycleOwner, ViewModelObserver(this, 1))

        // The effects flow is collected in the view's lifecycleScope, so collection is cancelled
        // when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            shareToVaultViewModel.effects.collect(EffectCollector(this@ShareToVaultActionSheetFragment))
        }

        // The lambda finishes the host activity rather than popping back within the graph.
        BackPressUtil.register(
            this, viewLifecycleOwner
        ) { requireActivity().finish() }
    }
}

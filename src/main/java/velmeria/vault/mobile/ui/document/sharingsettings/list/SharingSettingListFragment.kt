/*
 * Hosts the sharing settings list of one document. It sets up the toolbar and menu, a RecyclerView
 * with SharingSettingListAdapter, and a view model shared across the sharing settings graph. Once
 * the app is initialized, list state is observed through ScreenStateObserver, and one-shot effects
 * are collected by EffectFlowCollector, which reads navController and sharingSettingViewModel back
 * from this fragment. Menu choices are forwarded to the view model as actions rather than handled
 * here.
 */
package velmeria.vault.mobile.ui.document.sharingsettings.list

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.util.viewBinding
import kotlinx.coroutines.launch
import velmeria.vault.mobile.databinding.LayoutSharingSettingListFragmentBinding
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingAction
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingViewModel
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingViewModelImpl
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.util.ScreenStateObserver
import velmeria.vault.mobile.ui.util.recyclerview.addDivider

/**
 * viewModelFactory defaults to null. It is passed to createNavGraphViewModel together with the
 * graph id, the argument bundle and the creator lambda.
 */
class SharingSettingListFragment(
    viewModelFactory: ViewModelProvider.Factory? = null
) : AppStateFragment(R.layout.layout_sharing_setting_list_fragment) {

    // View binding delegate for the fragment layout
    internal val binding: LayoutSharingSettingListFragmentBinding by viewBinding(LayoutSharingSettingListFragmentBinding::bind)
    /**
     * This is lazy so the NavController is looked up only on first use, such as when an effect
     * triggers navigation, by which time the fragment is in a navigation host.
     */
    val navController: NavController by lazy { findNavController() }
    private val navArgs: SharingSettingListFragmentArgs by navArgs()

    // Shared with the rest of the sharing settings navigation graph
    val sharingSettingViewModel: SharingSettingViewModel by createNavGraphViewModel(
        viewModelFactory,
        R.id.sharing_setting_list_graph,
        { Bundle().apply { putLong("documentId", navArgs.documentId) } }
    ) {
        // The creator builds the implementation from the savedStateHandle of its argument, and the
        // bundle above supplies the document id from the navigation arguments under the
        // "documentId" key.
        SharingSettingViewModelImpl.create(it.savedStateHandle, sharingSettingRepository())
    }

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        // Without setHasOptionsMenu(true) the framework would not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true)
        toolbarOperator.setTitle(requireContext().getString(R.string.document_sharing_settings_list_title))
    }

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        binding.sharingSettingList.setUpRecyclerView()
        sharingSettingViewModel.allSharingSetting.observe(viewLifecycleOwner, ScreenStateObserver(this))
        // Collecting in the view lifecycle scope cancels the collection when the view is
        // destroyed, so effects are never handled against a dead view. A new collection starts
        // with each recreated view.
        viewLifecycleOwner.lifecycleScope.launch {
            sharingSettingViewModel.effects.collect(EffectFlowCollector(this@SharingSettingListFragment))
        }
    }

    private fun RecyclerView.setUpRecyclerView() {
        layoutManager = LinearLayoutManager(context)
        adapter = SharingSettingListAdapter()
        // Thin gray divider between list items
        addDivider(R.drawable.divider_gray_thin)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.sharing_setting_list_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_add -> {
                sharingSettingViewModel.onEvent(SharingSettingAction.AddAssignment)
            }
            R.id.menu_filter -> {
                sharingSettingViewModel.onEvent(SharingSettingAction.Filter)
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
        // Both handled items return true so the click is consumed; other items fall through to the
        // default handling above.
        return true
    }
}

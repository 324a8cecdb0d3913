/*
 * Lets the user pick roles within the sharing settings flow, using a view model shared across the
 * navigation graph. Search text is sent to the view model as FilterChanged events, and each row
 * toggle is sent as a RoleSelected event. The view model answers through its roles LiveData, which
 * refills the list and switches the empty view. onAppInitialized must install the adapter before
 * it observes roles, because the observer casts the list's adapter.
 */
package velmeria.vault.mobile.ui.document.sharingsettings.selectrole

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import velmeria.vault.mobile.util.viewBinding

import velmeria.vault.mobile.databinding.LayoutSharingSettingSelectRoleFragmentBinding

import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingEvent
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingViewModel
import velmeria.vault.mobile.ui.document.sharingsettings.SharingSettingViewModelImpl
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.view.SearchBar

import com.velmeria.vault.mobile.limited.R

import keyboard.KeyboardUtils

class SharingSettingSelectRoleFragment(
        factory: ViewModelProvider.Factory? = null,
) : AppStateFragment(R.layout.layout_sharing_setting_select_role_fragment) {
    private val binding by viewBinding(LayoutSharingSettingSelectRoleFragmentBinding::bind)

    // Shared with the other screens of the sharing settings navigation graph
    private val viewModel: SharingSettingViewModel by createNavGraphViewModel(
            factory,
            R.id.sharing_setting_list_graph
    ) {
        // Builds the view model from the graph entry's saved state handle and the sharing setting
        // repository.
        SharingSettingViewModelImpl.create(
                it.savedStateHandle,
                sharingSettingRepository()
        )
    }

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        toolbarOperator.setTitle(getString(R.string.document_sharing_settings_select_role_title))
    }

    override fun setupSearchView(searchBar: SearchBar) {
        searchBar.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Filtering happens on every keystroke, and returning true marks the change as
                // handled.
                viewModel.onEvent(SharingSettingEvent.FilterChanged(newText))
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Submit only hides the keyboard, since the text has already been sent as it
                // changed.
                KeyboardUtils.hideKeyboard(this@SharingSettingSelectRoleFragment)
                return true
            }
        })

        val string = getString(R.string.document_sharing_settings_select_role_search_hint)
        searchBar.setHint(string)
    }

    override fun getNavigationOptions(): NavigationConfig.NavigationOptions {
        // Asks for the toolbar search icon, and setupSearchView wires the search bar's query text
        // to filtering.
        return NavigationConfig.NavigationOptions(showSearchIcon = true)
    }

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {

        with(binding.roleList) {
            layoutManager = LinearLayoutManager(context)
            // Turns each row toggle into a RoleSelected event carrying the role and its new
            // checked state.
            adapter = RoleListAdapter { role, checked ->
                viewModel.onEvent(SharingSettingEvent.RoleSelected(role, checked))
            }
        }

        // Scoped to the view lifecycle, so updates stop once the view is destroyed.
        viewModel.roles.observe(viewLifecycleOwner) { roles ->
            (binding.roleList.adapter as RoleListAdapter).submitList(roles)
            // An empty list shows the nothing-found view, for example when no role matches the
            // filter.
            binding.nothingFound.isVisible = roles.isEmpty()
        }
    }

}

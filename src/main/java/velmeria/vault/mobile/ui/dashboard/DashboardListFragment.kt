/*
 * Runs the dashboard list screen by wiring its RecyclerView, sort button and view-type button to a
 * view model, then updating views from the view model's streams. Clicks go into the view model.
 * List contents, content visibility, toolbar state and navigation alerts come back as LiveData
 * observed with the view lifecycle. One-shot events arrive as a flow collected only while the
 * fragment is at least started. All of this wiring happens in onAppInitialized, so nothing is
 * observed before that callback runs.
 */
package velmeria.vault.mobile.ui.dashboard

import android.os.Bundle
import android.view.View
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import velmeria.vault.mobile.common.NamedViewType
import velmeria.vault.mobile.databinding.DashboardListFragmentBinding
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.ui.createVaultViewModel
import velmeria.vault.mobile.ui.error.showSnackbarError
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.util.recyclerview.addDivider
import velmeria.vault.mobile.util.safeNavigate
import velmeria.vault.mobile.util.showError
import velmeria.vault.mobile.util.viewBinding

class DashboardListFragment(
    factory: ViewModelProvider.Factory? = null
) : AppStateFragment(R.layout.dashboard_list_fragment, factory) {

    private val binding by viewBinding(DashboardListFragmentBinding::bind)

    // allow scope injection (defaulting to a factory that does it for us)
    private val viewModel: DashboardListViewModel by createVaultViewModel<DashboardListViewModel>(factory) {
        // The fragment passes itself to the view model alongside the repository, preferences and
        // error mapper taken from the builder's receiver scope.
        DashboardListViewModelImpl(dashboardRepository, userPreferences, this, errorMapper)
    }

    /**
     * Created once per fragment instance, so the same adapter is reattached whenever the view is
     * recreated; each item click forwards the clicked item to the view model.
     */
    private val listAdapter = DashboardListAdapter { viewModel.onDashboardClicked(it) }

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        updateToolbarTitle(toolbarOperator)
    }

    private fun updateToolbarTitle(toolbarOperator: ToolbarOperator) {
        postToolbarAction {
            toolbarOperator.run {
                setTitle(getString(R.string.tabs_slideout_dashboards))
                setNavigationIcon(R.drawable.icon_hamburger)
                setNavigationOnClickListener(toggleDrawerListener)
                setMenuResource(null)
            }
        }
    }

    /**
     * Only search is switched on for this screen; every other option keeps its default.
     */
    override fun getNavigationOptions(): NavigationConfig.NavigationOptions {
        return NavigationConfig.NavigationOptions(
            showSearch = true,
        )
    }

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        // Read once from the state's current value at setup; the sort button is disabled while the
        // filter shows the RECENT view type.
        binding.dashboardSort.isEnabled =
            viewModel.state.value.filter.viewType != NamedViewType.RECENT

        binding.dashboardViewTypeButton.setOnClickListener {
            viewModel.onFilterPressed()
        }

        binding.dashboardSort.setOnClickListener {
            viewModel.onSortOrderPressed()
        }

        binding.dashboardsRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
            addDivider(R.drawable.divider_gray_thin, false)
        }
        // Each emitted list is handed to the adapter as its new contents.
        viewModel.dashboards.observe(viewLifecycleOwner, listAdapter::submitList)

        viewModel.visibilityChanges.observe(viewLifecycleOwner) { visibility ->
            when (visibility.contentVisibility) {
                ContentVisibility.CONTENT -> {
                    binding.loadingIndicator.isVisible = false
                    binding.dashboardsRecyclerView.isVisible = true
                    binding.noItemsFoundLayout.isVisible = false
                }
                ContentVisibility.EMPTY -> {
                    binding.loadingIndicator.isVisible = false
                    binding.dashboardsRecyclerView.isVisible = false
                    binding.noItemsFoundLayout.isVisible = true
                }
                ContentVisibility.LOADING -> {
                    binding.loadingIndicator.isVisible = true
                    binding.dashboardsRecyclerView.isVisible = false
                    binding.noItemsFoundLayout.isVisible = false
                }
            }

            // isInvisible hides the sort button but keeps its space, so the surrounding layout
            // does not shift when it toggles.
            binding.dashboardSort.isInvisible = !visibility.isSortOrderVisible
        }

        // flowWithLifecycle stops collecting when the fragment drops below STARTED and resumes
        // later, so navigation and snackbars are not triggered while it is in the background; the
        // job is cancelled with the view's scope.
        viewModel.events
            .flowWithLifecycle(lifecycle)
            .onEach {
                when (it) {
                    is DashboardListEvent.NavigateToDashboard ->
                        findNavController().safeNavigate(
                            DashboardListFragmentDirections.actionToDashboard(it.dashboardId)
                        )
                    is DashboardListEvent.ShowDetailedErrorSnackbar ->
                        requireActivity().showSnackbarError(null, it.details)
                    is DashboardListEvent.ShowErrorSnackbar ->
                        requireActivity().showSnackbarError(null, it.message)
                    is DashboardListEvent.ShowLoadError -> {
                        // Load errors show a fixed string resource; no details from the event are
                        // shown.
                        requireActivity().showError(
                            R.string.dashboards_page_load_error,
                            null
                        )
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        viewModel.toolbarState.observe(viewLifecycleOwner) {
            // The emitted value is ignored; any toolbar state change only forces the activity to
            // rebuild its options menu.
            requireActivity().invalidateOptionsMenu()
        }

        viewModel.alerts.observe(viewLifecycleOwner) { alert ->
            findNavController().navigate(alert)
        }
    }
}

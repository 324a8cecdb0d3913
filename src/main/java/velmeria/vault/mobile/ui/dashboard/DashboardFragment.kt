/*
 * Shows one vault dashboard in a session web view, with a badge on the toolbar filter item that
 * counts active filters. Once the app is initialized, the fragment builds the dashboard URL from
 * the session domain and the view model's dashboard id, then loads it. From then on, the badge and
 * the filter item's enabled state follow the view model's filter count. A reload, from the menu or
 * from a view model event, sends the Reload action and clicks the page's run control by script. A
 * session keep-alive is started last.
 */
package velmeria.vault.mobile.ui.dashboard

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import velmeria.vault.mobile.databinding.DashboardFragmentBinding
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.navigation.getToolbarOperator
import velmeria.vault.mobile.ui.createNavGraphViewModel
import velmeria.vault.mobile.ui.error.showSnackbarError
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.util.requireVaultContainer
import velmeria.vault.mobile.util.viewBinding
import velmeria.vault.mobile.ui.webview.SessionKeepAlive
import velmeria.vault.mobile.util.dpToPx
import velmeria.vault.mobile.util.findMenuItem
import velmeria.vault.mobile.util.navigateSafe
import velmeria.vault.mobile.util.vaultSession

class DashboardFragment(
    factory: ViewModelProvider.Factory? = null
) : AppStateFragment(R.layout.dashboard_fragment, factory) {

    private val binding by viewBinding(DashboardFragmentBinding::bind)
    private val navController: NavController by lazy { findNavController() }

    /**
     * Built through createNavGraphViewModel with the dashboard_graph id and a defaults bundle
     * holding dashboardId from the nav args. args is a lazy delegate, first read when the view
     * model is created.
     */
    private val viewModel: DashboardViewModel by createNavGraphViewModel(
        factory,
        R.id.dashboard_graph,
        { Bundle().apply { putString("dashboardId", args.dashboardId) } }
    ) { handle -> DashboardViewModel(handle, this) }

    private val args by navArgs<DashboardFragmentArgs>()

    /**
     * Null until onAppInitialized runs; onPrepareOptionsMenu attaches it only once it is set.
     */
    private var badgeDrawable: BadgeDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.dashboard_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when(item.itemId) {
            R.id.filter -> {
                // The filter screen gets the same dashboardId this fragment was opened with.
                val action = DashboardFragmentDirections.actionDashboardFilter(args.dashboardId)
                navController.navigateSafe(action)
                true
            }
            R.id.reload -> {
                // Same two steps as the Reload event branch in onAppInitialized.
                viewModel.handleAction(DashboardViewModel.Action.Reload)
                // Triggers the dashboard's own run action inside the web page
                binding.sessionWebView.runJavascript("\$('.runDashboardAction').click();")
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        toolbarOperator.setTitleAndSubtitle(null, null)
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Runs again after each invalidateOptionsMenu, so the badge is re-attached to the filter
        // item. The toolbar!! throws if the activity has no toolbar operator or top bar.
        badgeDrawable?.let {
            val toolbar = requireActivity().getToolbarOperator()?.getTopBar()?.toolbar
            BadgeUtils.attachBadgeDrawable(it, toolbar!!, R.id.filter)
        }
        // Enabled only for a positive count: a count of 0 disables the filter item, while a count
        // of 3 enables it.
        setFilterEnabled(viewModel.viewState.value.filterCount > 0)
    }

    private fun setFilterEnabled(enabled: Boolean) {
        // A null menu item is ignored.
        requireActivity().findMenuItem(R.id.filter)?.isEnabled = enabled
    }

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {

        // The badge is rebuilt with each view; its number follows each filterCount change.
        badgeDrawable = BadgeDrawable.create(requireContext()).apply {
            number = viewModel.viewState.value.filterCount
            badgeTextColor = requireContext().getColor(R.color.navigation_ui_bottom_view_badge_text_color)
            backgroundColor = requireContext().getColor(R.color.navigation_ui_bottom_view_badge_bg_color)
            // 10 dp is converted to pixels and used for both badge offsets.
            val offset = 10.dpToPx
            horizontalOffset = offset
            verticalOffset = offset
        }

        // Both the domain and the id are read once here from the current session and view state; a
        // later state change does not rebuild this URL.
        val dashboardUrl = "https://${binding.sessionWebView.vaultSession().domain}/ui/#dashboards/viewer/${viewModel.viewState.value.dashboardId}?ui-chromeless=true"

        binding.sessionWebView.apply {
            // The client is given the view's lifecycleScope, so its coroutines end with this view.
            val client = DashboardWebViewClient(context, binding.sessionWebView, dashboardUrl, viewLifecycleOwner.lifecycleScope, viewModel.viewState.value.dashboardId)
            // prepare must run before load, with the same URL that the client received.
            prepare(vaultSession(), dashboardUrl, client)
            load(dashboardUrl)
        }

        // Each new count updates the badge number and invalidates the menu, which reruns
        // onPrepareOptionsMenu.
        viewModel.filterCount().observe(viewLifecycleOwner) {
            badgeDrawable?.number = it
            requireActivity().invalidateOptionsMenu()
        }

        // Collection follows the fragment lifecycle but is launched in the view's scope, so it
        // also stops when the view is destroyed.
        viewModel.events
            .flowWithLifecycle(lifecycle)
            .onEach { event: DashboardViewModel.Event ->
                when (event) {
                    is DashboardViewModel.Event.Reload -> {
                        viewModel.handleAction(DashboardViewModel.Action.Reload)
                        binding.sessionWebView.runJavascript("\$('.runDashboardAction').click();")
                    }
                    is DashboardViewModel.Event.Error -> {
                        requireActivity().showSnackbarError(null, event.error)
                    }
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // Sent on every view creation; unlike the menu path, no page script runs here.
        viewModel.handleAction(DashboardViewModel.Action.Reload)

        sessionKeepAlive.activateWith(requireVaultContainer())

    }

    /**
     * Lazy, so it is created on the first activateWith call. It takes viewLifecycleOwnerLiveData
     * rather than a single owner.
     */
    private val sessionKeepAlive by lazy {
        SessionKeepAlive(viewLifecycleOwnerLiveData)
    }
}

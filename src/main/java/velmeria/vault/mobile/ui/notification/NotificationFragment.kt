package velmeria.vault.mobile.ui.notification

import velmeria.vault.mobile.util.viewBinding
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import notificationdata.NotificationAdditionalInfo
import notificationdata.NotificationData
import notificationstate.NotificationAction
import notificationstate.NotificationState
import vaultsession.VaultSessionProvider
import velmeria.vault.mobile.MainActivity
import velmeria.vault.mobile.databinding.NotificationFragmentBinding
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.navigation.ToolbarOperator
import velmeria.vault.mobile.navigation.intentreceivers.NotificationIntentReceiver
import velmeria.vault.mobile.navigation.intentreceivers.TaskNotificationAdditionalInfoHandler
import velmeria.vault.mobile.ui.createVaultViewModel
import velmeria.vault.mobile.ui.error.showSnackbarError
import velmeria.vault.mobile.ui.notification.handler.NotificationTabDocAdditionalInfoHandler
import velmeria.vault.mobile.ui.notification.tabview.NotificationTabListener
import velmeria.vault.mobile.ui.notification.tabview.NotificationTabViewType
import velmeria.vault.mobile.ui.util.AppStateFragment
import velmeria.vault.mobile.ui.util.OpenInBrowserUserPreferenceKey
import velmeria.vault.mobile.ui.util.openInBrowser
import velmeria.vault.mobile.util.SnackbarUtils

class NotificationFragment(
    viewModelFactory: ViewModelProvider.Factory? = null
) : AppStateFragment(R.layout.notification_fragment, viewModelFactory), NotificationTabListener {

    val binding by viewBinding(NotificationFragmentBinding::bind)

    val viewModel: NotificationViewModel by createVaultViewModel(viewModelFactory) {
        NotificationViewModelImpl(notificationRepository, vaultRepository, dispatchers)
    }

    override fun getNavigationOptions() = NavigationConfig.NavigationOptions(
        isBadgeVisible = true
    )

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        runWhenInitialized {
            toolbarOperator.setTitle(getString(R.string.notification_title))
            toolbarOperator.setSubtitle(null)
        }
    }

    override fun onViewReady(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Clearing first keeps a recreated view from adding a second pair of tabs.
        binding.tabLayout.removeAllTabs()
        val mobileTabContent = viewModel.state.value.selectedTab == NotificationTabViewType.Mobile
        val type = NotificationTabViewType.Mobile
        binding.mobileTabContent.setup(type, this)
        binding.mobileTabContent.isVisible = mobileTabContent
        val type2 = NotificationTabViewType.All
        binding.allTabContent.setup(type2, this)
        binding.allTabContent.isVisible = !mobileTabContent
        // Each tab's position is its enum ordinal (Mobile then All); showMenu maps the selected
        // position back through values(), so this order must match the enum. Counts start at "0"
        // until the observers update them.
        binding.tabLayout.addTab(getString(R.string.notification_tab_mobile, "0"), type.ordinal)
        binding.tabLayout.addTab(getString(R.string.notification_tab_all, "0"), type2.ordinal)
        // The list is fetched before the last-viewed time is updated, and menu visibility is
        // recomputed only after both sends return.
        binding.tabLayout.setTabSelectedHandler { selectedTabType ->
            viewModel.viewModelScope.launch {
                viewModel.send(NotificationAction.FetchList(selectedTabType))
                viewModel.send(NotificationAction.UpdateLastViewedTime(selectedTabType))
                updateMenuButtonVisibility()
            }
        }
        binding.menuButton.setOnClickListener { showMenu(it) }
        // Reselects the All tab when the state had it selected; otherwise the Mobile tab added
        // first stays selected.
        if (!mobileTabContent) {
            binding.tabLayout.selectTab(binding.tabLayout.getTabAt(type2.ordinal), true)
        }
        // The indicator starts hidden and only shows once a Loading state arrives.
        binding.loadingIndicator.setLoading(false)

        // distinctUntilChanged makes the observer fire only when the mapped Mobile tab data
        // changes, not on every state emission. Index 0 is the Mobile tab position.
        Transformations.distinctUntilChanged(
            Transformations.map(viewModel.stateLiveData, NotificationMobileMapper())
        ).observe(viewLifecycleOwner, NotificationTabsObserver(this, 0))
        // Same as above for the All tab at position 1.
        Transformations.distinctUntilChanged(
            Transformations.map(viewModel.stateLiveData, NotificationAllMapper())
        ).observe(viewLifecycleOwner, NotificationTabsObserver(this, 1))

        // Actions are collected only while the fragment is at least STARTED, and the collection
        // ends with the view's lifecycle.
        viewModel.actions
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { handleState(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        refresh(pullRefresh = false)
    }

    override fun onRefresh() {
        refresh(pullRefresh = true)
    }

    private fun handleState(state: NotificationState) {
        when (state) {
            is NotificationState.Loading -> binding.loadingIndicator.setLoading(true)
            is NotificationState.Loaded -> binding.loadingIndicator.setLoading(false)
            is NotificationState.MobileListLoaded -> {
                // On error, the snackbar is shown and the tab is emptied rather than left with
                // stale items.
                if (state.error != null) {
                    SnackbarUtils.show(requireActivity(), R.string.notification_page_load_error, null)
                    binding.mobileTabContent.setList(emptyList())
                } else {
                    if (state.clearList) {
                        binding.mobileTabContent.setList(emptyList())
                    }

                    // Only the visible tab fetches again. A hidden tab fetches when it is
                    // selected, through the tab handler.
                    if (binding.mobileTabContent.visibility == View.VISIBLE) {
                        viewModel.post(NotificationAction.FetchList(NotificationTabViewType.Mobile))
                        if (state.scrollToTop) {
                            val mobileTab = binding.mobileTabContent
                            // Posted so the scroll runs after the pending list update is laid out.
                            mobileTab.post { mobileTab.scrollToTop() }
                        }
                    }
                }
            }
            is NotificationState.AllListLoaded -> {
                if (state.error != null) {
                    SnackbarUtils.show(requireActivity(), R.string.notification_page_load_error, null)
                    binding.allTabContent.setList(emptyList())
                } else {
                    if (state.clearList) {
                        binding.allTabContent.setList(emptyList())
                    }

                    if (binding.allTabContent.visibility == View.VISIBLE) {
                        viewModel.post(NotificationAction.FetchList(NotificationTabViewType.All))
                        if (state.scrollToTop) {
                            val allTab = binding.allTabContent
                            allTab.post { allTab.scrollToTop() }
                        }
                    }
                }
            }
            is NotificationState.ShowError -> {
                (context as? FragmentActivity)?.showSnackbarError(null, state.message)
                binding.loadingIndicator.setLoading(false)
            }
            is NotificationState.Navigate -> {
                val info = state.info
                val appContainer = VaultSessionProvider.get(this)
                val vaultContainer = kotlinx.serialization.json.internal.q_2.i(this)
                // Navigation is dropped when there is no vault container or the activity is not a
                // MainActivity.
                if (vaultContainer != null) {
                    val uiManager = (requireActivity() as? MainActivity)?.getVaultTabUiManager()
                    if (uiManager != null) {
                        val scope = viewLifecycleOwner.lifecycleScope
                        val context = requireContext()
                        // Pick the handler that matches the kind of additional info
                        val handler: NotificationIntentReceiver.AdditionalInfoHandler = when (info) {
                            is NotificationAdditionalInfo.Task -> TaskNotificationAdditionalInfoHandler()
                            is NotificationAdditionalInfo.Document -> NotificationTabDocAdditionalInfoHandler()
                            else -> throw IllegalArgumentException("Cannot find a handler")
                        }
                        // Info that is neither Task nor Document has already thrown
                        // IllegalArgumentException before this call.
                        handler.handle(appContainer, vaultContainer, info, uiManager, scope, context)
                    }
                }
            }
        }
    }

    private fun showMenu(view: View) {
        PopupMenu(requireContext(), view).apply {
            inflate(R.menu.notification_menu)
            setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.mark_all_read) {
                    viewModel.viewModelScope.launch {
                        val selectedTabPosition = binding.tabLayout.selectedTabPosition
                        // The selected position is used as an enum index, so it only works while
                        // tab positions equal the ordinals.
                        val type = NotificationTabViewType.values()[selectedTabPosition]
                        viewModel.send(NotificationAction.MarkAllAsRead(type))
                    }
                }
                // Every menu click is reported as handled, including ids other than mark_all_read.
                true
            }
            show()
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout. The button hides when the
     * visible tab has no items.
     */
    fun updateMenuButtonVisibility() {
        val isAllTabSelected = binding.allTabContent.visibility == View.VISIBLE
        val noAllItems = viewModel.state.value.allTab.items.isEmpty()
        val noMobileItems = viewModel.state.value.mobileTab.items.isEmpty()
        binding.menuButton.visibility =
            if (if (isAllTabSelected) noAllItems else noMobileItems) View.INVISIBLE else View.VISIBLE
    }

    fun refresh(pullRefresh: Boolean) {
        // Launched in the view model's scope, so the refresh outlives the fragment's view.
        viewModel.viewModelScope.launch {
            viewModel.send(NotificationAction.Refresh(pullRefresh))
        }
    }

    override fun onItemClicked(
        type: NotificationTabViewType,
        data: NotificationData,
    ) {
        viewModel.viewModelScope.launch {
            viewModel.send(NotificationAction.ItemClicked(type, data))
            // ItemClicked is sent first, and the URL below reads state.value.url after that send
            // returns.
            if (data.openInBrowser) {
                val finalUrl =
                    "https://${kotlinx.serialization.json.internal.q_2.r(this@NotificationFragment).getVaultDomain()}${viewModel.state.value.url}"
                openInBrowser(
                    finalUrl,
                    OpenInBrowserUserPreferenceKey.ALWAYS_OPEN_IN_BROWSER_NOTIFICATION,
                    VaultSessionProvider.get(this@NotificationFragment).getUserPreferences(),
                    NotificationOpenWebAlert(this@NotificationFragment)
                )
            } else {
                viewModel.send(NotificationAction.ItemOpen(data))
            }
        }
    }
}

/*
 * Shows notifications in two tabs, Mobile and All, and turns user actions into NotificationAction
 * messages sent to a view model. On app initialization it builds both tab views and shows the one
 * matching the view model's stored selected tab. It then subscribes to two streams: mapped state
 * updates for each tab, and an effects flow that drives loading, errors, list results and
 * additional-info handling. Clicking an item marks it read, then either opens a web page built
 * from the vault domain or asks the view model for additional info. That info returns as an effect
 * and goes to a handler chosen by its kind.
 */
package velmeria.vault.mobile.ui.notification

import velmeria.vault.mobile.util.findVaultContainer
import velmeria.vault.mobile.util.requireVaultContainer
import velmeria.vault.mobile.util.viewBinding
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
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
import session.VaultSessionProvider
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

/**
 * The optional factory is passed to both the base class and createVaultViewModel.
 */
class NotificationFragment(
    viewModelFactory: ViewModelProvider.Factory? = null
) : AppStateFragment(R.layout.notification_fragment, viewModelFactory), NotificationTabListener {

    val binding by viewBinding(NotificationFragmentBinding::bind)

    /**
     * Built from the session's vault name together with vaultId and itemRequest.
     */
    val viewModel: NotificationViewModel by createVaultViewModel(viewModelFactory) {
        NotificationViewModelImpl(session.vault.name, vaultId, itemRequest)
    }

    override fun getNavigationOptions() = NavigationConfig.NavigationOptions(
        isBadgeVisible = true
    )

    override fun setupToolbar(toolbarOperator: ToolbarOperator) {
        // Title setup is deferred until the app is initialized, and the subtitle is set to null so
        // no subtitle shows on this screen.
        runWhenInitialized {
            toolbarOperator.setTitle(getString(R.string.notification_title))
            toolbarOperator.setSubtitle(null)
        }
    }

    override fun onAppInitialized(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Tabs are cleared first so that running initialization again does not add a second pair.
        binding.tabLayout.removeAllTabs()
        // The visible tab comes from the view model's current state, not from the tab layout's
        // default.
        val mobileTabContent = viewModel.state.value.selectedTab == NotificationTabViewType.Mobile
        val type = NotificationTabViewType.Mobile
        binding.mobileTabContent.setup(type, this)
        binding.mobileTabContent.isVisible = mobileTabContent
        val type2 = NotificationTabViewType.All
        binding.allTabContent.setup(type2, this)
        binding.allTabContent.isVisible = !mobileTabContent
        // Labels start with a count of "0", and each tab's position is its enum ordinal. showMenu
        // depends on this, turning the selected position back into a type through values().
        binding.tabLayout.addTab(getString(R.string.notification_tab_mobile, "0"), type.ordinal)
        binding.tabLayout.addTab(getString(R.string.notification_tab_all, "0"), type2.ordinal)
        binding.tabLayout.setTabSelectedHandler { selectedTabType ->
            // The chosen tab's content shows, and the view model is told which it is.
            binding.mobileTabContent.isVisible = selectedTabType == NotificationTabViewType.Mobile
            binding.allTabContent.isVisible = selectedTabType == NotificationTabViewType.All
            // SetSelectedTab is sent before UpdateLastViewedTime, and menu visibility is
            // recomputed only after both sends return.
            viewModel.viewModelScope.launch {
                viewModel.send(NotificationAction.SetSelectedTab(selectedTabType))
                viewModel.send(NotificationAction.UpdateLastViewedTime(selectedTabType))
                updateMenuButtonVisibility()
            }
        }
        binding.menuButton.setOnClickListener { showMenu(it) }
        // Mobile is added first, so All must be selected explicitly when it is the stored tab.
        if (!mobileTabContent) {
            binding.tabLayout.selectTab(binding.tabLayout.getTabAt(type2.ordinal), true)
        }
        // The indicator starts off, and only a Loading effect turns it on.
        binding.loadingIndicator.setLoading(false)

        // Each mapper reduces the whole state to one tab's data. distinctUntilChanged keeps an
        // unchanged result from reaching that tab's observer again.
        viewModel.stateLiveData.map(NotificationMobileMapper()).distinctUntilChanged().observe(viewLifecycleOwner, NotificationTabsObserver(this, 0))
        viewModel.stateLiveData.map(NotificationAllMapper()).distinctUntilChanged().observe(viewLifecycleOwner, NotificationTabsObserver(this, 1))

        // Effects are collected only while the lifecycle is at least STARTED, inside the view
        // lifecycle's scope.
        viewModel.effects
            .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
            .onEach { handleState(it) }
            .launchIn(viewLifecycleOwner.lifecycleScope)

        // The first load passes false, while onRefresh passes true for a pull refresh.
        refresh(pullRefresh = false)
    }

    override fun onRefresh() {
        refresh(pullRefresh = true)
    }

    private fun handleState(state: NotificationState) {
        // Loading and Completed only toggle the indicator, and the remaining effects are handled
        // below.
        when (state) {
            is NotificationState.Loading -> binding.loadingIndicator.setLoading(true)
            is NotificationState.Completed -> binding.loadingIndicator.setLoading(false)
            is NotificationState.ShowList -> {
                // A list came: on error, the snackbar is shown and the visible tab is emptied
                // rather than left with stale items; the lists themselves come with the state.
                val tab = if (binding.mobileTabContent.visibility == View.VISIBLE) binding.mobileTabContent else binding.allTabContent
                // The target tab is judged by visibility, so if Mobile is not VISIBLE the All tab
                // is used.
                if (state.error != null) {
                    SnackbarUtils.show(requireActivity(), R.string.notification_page_load_error, null)
                    tab.setList(emptyList())
                } else if (state.scrollToTop) {
                    // Posting defers the scroll until the view's queued work has run, after the
                    // new items are applied.
                    tab.post { tab.scrollToTop() }
                }
            }
            is NotificationState.ShowError -> {
                (context as? FragmentActivity)?.showSnackbarError(null, state.error)
                // The indicator is cleared even when the context is not a FragmentActivity and no
                // snackbar appears.
                binding.loadingIndicator.setLoading(false)
            }
            is NotificationState.ShowAdditionalInfo -> {
                val info = state.info
                val appContainer = VaultSessionProvider.get(this)
                val vaultContainer = findVaultContainer()
                // Without a vault container, or without a MainActivity returning a ui manager, the
                // info is dropped without any message.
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
                        // Only Task and Document info are handled, and any other kind throws
                        // IllegalArgumentException from this effect handler.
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
                        // Position 0 maps to Mobile and 1 to All, matching the ordinals used when
                        // the tabs were added.
                        val type = NotificationTabViewType.values()[selectedTabPosition]
                        viewModel.send(NotificationAction.MarkAllItemsAsRead(type))
                    }
                }
                true
            }
            show()
        }
    }

    /** The lists changed: the menu button follows them. */
    fun onNotificationsUpdated() = updateMenuButtonVisibility()

    fun updateMenuButtonVisibility() {
        // Only the visible tab's list counts. For example, All shown with 3 all items and 0 mobile
        // items gives VISIBLE, while Mobile shown in that state gives INVISIBLE, which keeps the
        // button's space in the layout.
        val isAllTabSelected = binding.allTabContent.visibility == View.VISIBLE
        val noAllItems = viewModel.state.value.allTab.items.isEmpty()
        val noMobileItems = viewModel.state.value.mobileTab.items.isEmpty()
        binding.menuButton.visibility =
            if (if (isAllTabSelected) noAllItems else noMobileItems) View.INVISIBLE else View.VISIBLE
    }

    fun refresh(pullRefresh: Boolean) {
        // Both the first load and pull refresh send FetchMobileList and differ only in the flag.
        viewModel.viewModelScope.launch {
            viewModel.send(NotificationAction.FetchMobileList(pullRefresh))
        }
    }

    override fun onItemClicked(
        type: NotificationTabViewType,
        data: NotificationData,
    ) {
        viewModel.viewModelScope.launch {
            // The item is marked read before anything is opened.
            viewModel.send(NotificationAction.MarkOneItemAsRead(data))
            // Marked read first; the page to open is the notification's own.
            if (data.openInBrowser) {
                val finalUrl =
                    "https://${this@NotificationFragment.requireVaultContainer().getVaultDomain()}${data.url}"
                openInBrowser(
                    finalUrl,
                    OpenInBrowserUserPreferenceKey.ALWAYS_OPEN_IN_BROWSER_NOTIFICATION,
                    VaultSessionProvider.get(this@NotificationFragment).userPreferences(),
                    NotificationOpenWebAlert(this@NotificationFragment)
                )
            } else {
                // The answer arrives later as a ShowAdditionalInfo effect, which handleState
                // dispatches.
                viewModel.send(NotificationAction.RetrieveAdditionalInfo(data))
            }
        }
    }
}

/*
 * Connects the main activity's navigation UI (top toolbar, bottom tab bar, and side drawer with
 * its vault switcher) to the NavController taken from the nav host fragment. On each destination
 * change, the manager posts a pass to the main thread. That pass asks the fragment now shown how
 * the bars should look, and the manager then sets screen orientation and drawer lock from the two
 * companion id sets. The constructor only registers the destination listener. setUpNavigation is
 * what attaches the toolbar, tab menu, drawer sizing and vault switcher callbacks. Views are
 * looked up from the activity at construction, so its layout must already be inflated.
 */
package velmeria.vault.mobile.navigation

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import java.lang.ref.WeakReference
import java.util.HashSet
import kotlinx.coroutines.launch
import velmeria.vault.mobile.MainActivity
import velmeria.vault.mobile.ui.main.tabs.BottomTabConstant
import velmeria.vault.mobile.ui.main.tabs.TabItemSelectedListener
import velmeria.vault.mobile.ui.main.tabs.TabSwitchListener
import velmeria.vault.mobile.ui.view.AlertDialogs
import velmeria.vault.mobile.ui.view.DialogButton
import velmeria.vault.mobile.ui.view.ToolbarLayout
import velmeria.vault.mobile.ui.view.ToolbarOnDestinationChangedListener
import velmeria.vault.mobile.util.SnackbarUtils
import velmeria.vault.mobile.util.safeNavigate
import velmeria.vault.mobile.ui.main.vaultswitcher.VaultViewModelFactory
import velmeria.vault.mobile.ui.main.vaultswitcher.VaultSwitcherViewModel
import kotlin.lazy
import kotlin.collections.setOf
import com.velmeria.vault.mobile.limited.R
import access.GeneralRelease
import access.NoMobileTabs
import databinding.ViewBindings
import container.AppContainer
import drawer.DrawerListener
import errors.ErrorResult
import logging.LogUtils

class NavigationUiManagerImpl(
  private val context: MainActivity,
  private val appContainer: AppContainer,
) : NavigationUiManager,
  NavController.OnDestinationChangedListener,
  NavigationConfig,
  ToolbarOperator {

  /**
   * The binding is rooted at the drawer view found by id, and every other view field comes from
   * it.
   */
  private val binding = ViewBindings.bind(
    context.findViewById(R.id.navigation_vault_drawer)
  )
  private val topBar: ToolbarLayout = binding.topBar
  private val drawerLayout = binding.navigationVaultDrawer
  /**
   * The cast throws if the container holds no NavHostFragment, so construction fails before any
   * listener is registered.
   */
  private val navHostFragment: NavHostFragment = (
    context.supportFragmentManager
      .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
    )
  private val navController: NavController = navHostFragment.navController

  /**
   * Lazy, so it is built on the first navigate-up or setUpNavigation call. It copies the top-level
   * ids, and those destinations show the drawer icon instead of an up arrow.
   */
  private val appBarConfiguration by lazy {
    AppBarConfiguration(
      topLevelDestinationIds = HashSet(topLevelDestinationIds),
      drawerLayout = drawerLayout
    )
  }

  @get:JvmName("vaultSwitcherViewModel") // frees getVaultSwitcherVM() for the accessor below
  private val vaultSwitcherVM by context.viewModels<VaultSwitcherViewModel> {
    VaultViewModelFactory(context.appContainer)
  }

  private val vaultTabUiManager: VaultTabUiManager = VaultTabUiManager(
    context, navController
  )

  /**
   * Posting to the main looper delays the UI status pass until the destination callback has
   * returned, so the fragment lookup runs later than the callback itself.
   */
  private val handler = Handler(Looper.getMainLooper())

  init {
    // Registering here means destination changes drive the bars, orientation and drawer lock even
    // before setUpNavigation runs.
    navController.addOnDestinationChangedListener(this)
  }

  // Applies the top bar, search bar and bottom tab visibility requested by the current fragment.
  private fun setNaviUiStatus() {
    handler.post {
      val fragment = getCurrentFragment()
      topBar.setSubtitle(null) // a subtitle is the screen's own, never the one before's
      (fragment as? NavigationConfig)?.setupToolbar(this)
      // A fragment that does not implement the provider gets the DEFAULT status.
      val naviUiStatus = if (fragment is NaviUiStatusProvider) {
        fragment.getNaviUiStatus()
      } else {
        NaviUiStatusProvider.NaviUiStatus.DEFAULT
      }

      if (naviUiStatus.topBarVisible) {
        topBar.visibility = View.VISIBLE
      } else {
        topBar.visibility = View.GONE
      }

      if (naviUiStatus.searchBarVisible) {
        // The search bar callback routes clicks back to the fragment and lets it configure the
        // search view.
        topBar.setSearchBar {
          it.onClickAreaListener = { (fragment as? NaviUiStatusProvider)?.onSearchBarClicked() }
          (fragment as? NavigationConfig)?.setupSearchView(it)
        }
      } else {
        // The bar is removed from the content layout and the field is cleared, so a later visible
        // status builds a fresh bar.
        val searchBar = topBar.searchBar
        if (searchBar != null) {
          (topBar.binding.content as LinearLayout).removeView(searchBar)
          topBar.searchBar = null
        }
      }

      val bottomNavVisible = naviUiStatus.bottomNavVisible
      // This is launched in the activity's lifecycleScope, so the visibility change is tied to the
      // activity's lifecycle.
      context.lifecycleScope.launch {
        vaultTabUiManager.setVisibility(bottomNavVisible)
      }
    }
  }

  // Topmost fragment in the nav host, ignoring dialogs.
  fun getCurrentFragment(): Fragment? {
    // findLast takes the most recently listed non-dialog fragment. It returns null when the nav
    // host has only dialogs or nothing.
    return navHostFragment.childFragmentManager.fragments.findLast { it !is DialogFragment }
  }

  override fun getVaultTabUiManager(): VaultTabUiManager {
    return vaultTabUiManager
  }

  override fun getNavController(): NavController {
    return navController
  }

  override fun navigator() = appContainer.sessionNavigator

  override fun onDestinationChanged(
    navController: NavController,
    destination: NavDestination,
    arguments: Bundle?
  ) {
    LogUtils.log(context)
    // The bar's own navigation click again, in case the screen before set another.
    topBar.toolbar.setNavigationOnClickListener { NavigationUI.navigateUp(navController, appBarConfiguration) }
    setNaviUiStatus()

    // For example, documentFragment allows full-sensor rotation, while libraryFragment or any id
    // outside the set forces portrait.
    if (rotatableDestinationIds.contains(destination.id)) {
      context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
    } else {
      context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    // The drawer can be swiped open only on top-level screens. A detail screen such as
    // documentFragment keeps it locked closed.
    if (destination.id in topLevelDestinationIds) {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED)
    } else {
      drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }
  }

  override fun setTitle(title: CharSequence?) {
    topBar.setTitle(title)
  }

  override fun setTitleResId(id: Int) {
    topBar.setTitle(id)
  }

  override fun setSubtitle(subtitle: CharSequence?) {
    topBar.setSubtitle(subtitle)
  }

  override fun getTopBar(): ToolbarLayout {
    return topBar
  }

  /**
   * true reports that the drawer was open and a close was started. false means nothing changed.
   */
  override fun closeDrawerIfOpen(): Boolean {
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START)
      return true
    }
    return false
  }

  override fun setTitleAndSubtitle(title: CharSequence?, subtitle: CharSequence?) {
    topBar.setTitle(title)
    topBar.setSubtitle(subtitle)
  }

  companion object {
    /**
     * This set feeds both appBarConfiguration and the drawer lock decision in
     * onDestinationChanged, so adding an id affects both.
     */
    val topLevelDestinationIds = setOf(
      R.id.libraryFragment,
      R.id.workflowTaskListFragment,
      R.id.dashboardListFragment,
      R.id.appPageHomeFragment,
      R.id.notificationFragment
    )

    val rotatableDestinationIds = setOf(
      R.id.documentFragment,
      R.id.documentVersionHistoryFragment,
      R.id.documentSectionFragment,
      R.id.sharingSettingListFragment,
      R.id.sharingSettingAddAssignmentFragment,
      R.id.sharingSettingSelectRoleFragment,
      R.id.sharingSettingSelectParticipant
    )
  }

  fun getVaultSwitcherVM(): VaultSwitcherViewModel {
    return vaultSwitcherVM
  }

  fun setUpNavigation() {
    // set up title and navigation button
    val navigationIcon = ContextCompat.getDrawable(context, R.drawable.ic_top_menu)
    val toolbar = topBar.toolbar
    // This extra listener receives the toolbar, the app bar configuration and the menu icon, and
    // reacts to each destination change.
    navController.addOnDestinationChangedListener(
      ToolbarOnDestinationChangedListener(toolbar, appBarConfiguration, navigationIcon)
    )
    // The action bar first: it puts its own navigation listener on the toolbar, which ours replaces.
    context.setSupportActionBar(toolbar)
    toolbar.setNavigationOnClickListener {
      NavigationUI.navigateUp(navController, appBarConfiguration)
    }

    // set up bottom tab bar
    val bottomTabBarView = vaultTabUiManager.getBottomTabBarView()
    val bottomNavView = bottomTabBarView.bottomNavView
    // A null tint list leaves the tab icons in their own colors rather than a single tint.
    bottomNavView.itemIconTintList = null
    bottomTabBarView.itemSelectedListener = TabItemSelectedListener(
      bottomNavView.context,
      bottomTabBarView.navController,
      bottomTabBarView.viewModel
    )
    bottomNavView.setOnItemSelectedListener(bottomTabBarView.itemSelectedListener)
    // Selection and reselection go through the same listener object.
    bottomNavView.setOnItemReselectedListener(bottomTabBarView.itemSelectedListener)
    // The menu is rebuilt with one untitled item per tab id, ordered by its index, so the third id
    // gets order 2.
    bottomNavView.menu.clear()
    BottomTabConstant.tabIds.forEachIndexed { index, tabId ->
      bottomTabBarView.bottomNavView.menu.add(0, tabId, index, "")
    }
    bottomTabBarView.viewModel.tabState.observe(bottomTabBarView.lifecycleOwner) {
      bottomTabBarView.onTabStateChanged(it)
    }
    val realm = getVaultTabUiManager().realm
    // The bottom nav view is held weakly, so this listener, registered on the tab manager's
    // controller, does not keep the view reachable.
    val tabSelectedListener = TabSwitchListener(
      WeakReference(getVaultTabUiManager().getBottomTabBarView().bottomNavView),
      getVaultTabUiManager().activity,
      realm
    )
    getVaultTabUiManager().navController
      .addOnDestinationChangedListener(tabSelectedListener)

    // side navigation drawer
    binding.drawerContent.run {
      val width = this.context.resources.displayMetrics.widthPixels
      val layoutParams = this.layoutParams
      // The drawer panel takes 88% of the screen width. On a 1080-pixel-wide screen that is 950.4,
      // truncated to 950.
      layoutParams.width = (width * 0.88f).toInt()
    }
    drawerLayout.addDrawerListener(DrawerListener(context))

    val providerView = binding.vaultSwitcher
    // The vault list and count are observed with the activity as lifecycle owner, so updates stop
    // when it is destroyed.
    getVaultSwitcherVM().getVaults().observe(context) { providerView.setVaults(it) }

    getVaultSwitcherVM().getCount().observe(context) { count ->  providerView.setCount(this.context, count)}

    // Logout goes to the view model, and the drawer is closed right away without waiting for a
    // result.
    providerView.setOnLogoutListener {
      getVaultSwitcherVM().logout()
      this.closeDrawerIfOpen()
    }

    providerView.setOnSortingStrategyChangeListener {
      getVaultSwitcherVM().setSortingStrategy(it)
    }

    providerView.setOnHelpListener {
      // startActivity throws ActivityNotFoundException if no app handles a VIEW intent for this
      // URI.
      Intent(Intent.ACTION_VIEW, "https://help.example/en/lr/71324/".toUri()).let(context::startActivity)
    }

    // The drawer is closed before navigating, so the new screen is not left under an open drawer.
    providerView.setNavigationHandler {
      closeDrawerIfOpen()
      navController.safeNavigate(it)
    }

    providerView.setOnVaultSwitchListener { to ->
      appContainer.launch {
        this@NavigationUiManagerImpl.getVaultSwitcherVM().switchVault(to)
          .onSuccess {
            closeDrawerIfOpen()
          }
          .onFailure {
            // The failure is compared by equality against two known reasons. Any other error,
            // including unknown ones, shows the generic no-access message.
            val message = when (it) {
              ErrorResult.Known.Reason(NoMobileTabs) -> R.string.no_access_no_mobile_tabs
              ErrorResult.Known.Reason(GeneralRelease) -> R.string.no_access_general_release_message
              else -> R.string.no_access_selected_vault_message
            }
            // The OK button's click handler is empty, so the dialog only reports the failure.
            AlertDialogs.showAlertDialog(
              this@NavigationUiManagerImpl.context,
              title = context.getString(R.string.no_access_title),
              message = context.getString(message),
              positiveButton = DialogButton(
                text = context.getString(android.R.string.ok),
                onClick = { _, _ -> })
            )
          }
      }
    }

    providerView.setOnNotificationStateChangeListener { vaultId, isEnabled ->
      getVaultSwitcherVM().setNotificationEnabled(vaultId, isEnabled)
      // Text and icon follow isEnabled. The snackbar appears right after the view model call,
      // whatever its outcome.
      SnackbarUtils.showSnackbar(
        context,
        if (isEnabled) R.string.vault_switcher_notification_on
        else R.string.vault_switcher_notification_off,
        if (isEnabled) R.drawable.ic_push_turn_on
        else R.drawable.ic_push_turn_off,
      )
    }

    // Changes from the sorting listener go to the view model and come back to the switcher view
    // through this observer.
    getVaultSwitcherVM().getSortingStrategy().observe(context) { providerView.setSortingStrategy(it) }
  }
}

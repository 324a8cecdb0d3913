package velmeria.vault.mobile.ui.main.tabs

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.navOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationBarView
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.util.navigateSafe
import java.lang.ref.WeakReference

/** The bottom tabs: their top-level destinations, in order, and their words. */
object BottomTabConstant {
    val tabIds = listOf(R.id.libraryFragment, R.id.workflowTaskListFragment, R.id.dashboardListFragment, R.id.appPageHomeFragment, R.id.notificationFragment)
    val titles = listOf(R.string.tab_library, R.string.tab_tasks, R.string.tab_dashboards, R.string.tab_home, R.string.tab_notifications)
}

/** The selected tab, kept across the activity's recreation. */
class TabViewModel : ViewModel() {
    val tabState = MutableLiveData(BottomTabConstant.tabIds.first())
}

/** A tab opens its screen in place of the other tabs' screens; a second tap goes back to the tab's screen. */
class TabItemSelectedListener(
    private val context: Context,
    private val navController: NavController,
    private val viewModel: TabViewModel,
) : NavigationBarView.OnItemSelectedListener, NavigationBarView.OnItemReselectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val opened = navController.navigateSafe(item.itemId, navOptions = navOptions {
            popUpTo(navController.graph.id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        })
        if (opened) viewModel.tabState.value = item.itemId
        return opened
    }

    override fun onNavigationItemReselected(item: MenuItem) {
        navController.popBackStack(item.itemId, false)
    }
}

/** Checks the tab of a screen the app reaches by other ways than the tabs. */
class TabSwitchListener(
    private val bottomNavView: WeakReference<BottomNavigationView>,
    private val activity: FragmentActivity,
    private val realm: Set<Int>,
) : NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        if (destination.id in realm && !activity.isFinishing) bottomNavView.get()?.menu?.findItem(destination.id)?.isChecked = true
    }
}

/*
 * Drives the main activity's bottom navigation. VaultTabUiManager lazily builds a BottomTabBarView
 * around the activity's bottom_navigation view, its NavController and the activity-scoped
 * TabViewModel, and shows or hides it. BottomTabBarView relabels and checks the tabs from
 * BottomTabConstant, whose ids and titles are matched by index.
 */
package velmeria.vault.mobile.navigation

import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.MainActivity
import velmeria.vault.mobile.ui.main.tabs.BottomTabConstant
import velmeria.vault.mobile.ui.main.tabs.TabItemSelectedListener
import velmeria.vault.mobile.ui.main.tabs.TabViewModel

/** The activity's bottom tabs. */
class VaultTabUiManager(val activity: MainActivity, val navController: NavController) {
    /** The tabs' destinations. */
    val realm = BottomTabConstant.tabIds.toSet()

    /**
     * Lazy, so the view lookup and the ViewModel fetch wait until first use, after the activity
     * has set its layout. The ViewModel comes from the activity's store and is shared with others
     * using that store.
     */
    private val tabBar by lazy {
        BottomTabBarView(activity.findViewById(R.id.bottom_navigation), navController, ViewModelProvider(activity)[TabViewModel::class.java], activity)
    }

    fun getBottomTabBarView() = tabBar

    fun setVisibility(visible: Boolean) {
        // If the bar has not been used yet, this call builds it first.
        tabBar.bottomNavView.isVisible = visible
    }

    class BottomTabBarView(
        val bottomNavView: BottomNavigationView,
        val navController: NavController,
        val viewModel: TabViewModel,
        val lifecycleOwner: LifecycleOwner,
    ) {
        var itemSelectedListener: TabItemSelectedListener? = null

        /** Writes each tab's word and checks the selected tab. */
        fun onTabStateChanged(selected: Int) = BottomTabConstant.tabIds.forEachIndexed { index, id ->
            bottomNavView.menu.findItem(id)?.apply {
                // titles must line up with tabIds by index: for example, the tab at index 2 gets
                // titles[2]. An id missing from the menu is skipped by ?.apply.
                title = bottomNavView.context.getString(BottomTabConstant.titles[index])
                isChecked = id == selected
            }
        }
    }
}

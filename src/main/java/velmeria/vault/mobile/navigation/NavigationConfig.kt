package velmeria.vault.mobile.navigation

import android.app.Activity
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.MenuRes
import velmeria.vault.mobile.MainActivity
import velmeria.vault.mobile.ui.view.SearchBar
import velmeria.vault.mobile.ui.view.ToolbarLayout

/** What a screen asks of the app's bars; a screen that says nothing gets the defaults. */
interface NavigationConfig : NaviUiStatusProvider {
    fun getNavigationOptions(): NavigationOptions = NavigationOptions()

    /** Fills the top bar for the screen: title, subtitle. */
    fun setupToolbar(toolbarOperator: ToolbarOperator) = Unit

    /** The top bar's search bar, made for the screen when its options ask for one. */
    fun setupSearchView(searchBar: SearchBar) = Unit

    fun onDialogDismissed(searchbar: SearchBar?) = Unit

    override fun getNaviUiStatus() = getNavigationOptions().let {
        NaviUiStatusProvider.NaviUiStatus(it.showTopBar, it.showSearch || it.showSearchIcon, it.bottomNav != NO_BOTTOM_NAV)
    }

    /**
     * [showSearch] or [showSearchIcon]: the search bar in the top bar; [isBadgeVisible] and
     * [includeMenuButton]: what the screen adds to the top bar; [bottomNav]: the bottom tabs, or
     * [NO_BOTTOM_NAV]; [showTopBar]: the top bar itself.
     */
    data class NavigationOptions(
        val isBadgeVisible: Boolean = false,
        val showSearch: Boolean = false,
        val showSearchIcon: Boolean = false,
        val bottomNav: Int = BOTTOM_NAV,
        val includeMenuButton: Boolean = false,
        val showTopBar: Boolean = true,
    ) {
        companion object {
            /** No bars: the screen is the whole window. */
            val NONE = NavigationOptions(bottomNav = NO_BOTTOM_NAV, showTopBar = false)

            /** The share-to-vault sheet, over the app that shares: no bars. */
            val SHARE_TO_VAULT = NONE

            /** A screen below the tabs' screens: the top bar only. */
            val OFF_ITEM = NavigationOptions(bottomNav = NO_BOTTOM_NAV)
        }
    }

    companion object {
        const val BOTTOM_NAV = 1
        const val NO_BOTTOM_NAV = 0
    }
}

/** What the top, search and bottom bars show for a screen. */
interface NaviUiStatusProvider {
    fun getNaviUiStatus(): NaviUiStatus

    fun onSearchBarClicked() = Unit

    data class NaviUiStatus(val topBarVisible: Boolean, val searchBarVisible: Boolean, val bottomNavVisible: Boolean) {
        companion object {
            val DEFAULT = NaviUiStatus(topBarVisible = true, searchBarVisible = false, bottomNavVisible = true)
        }
    }
}

/** The top bar, for a screen to fill. */
interface ToolbarOperator {
    fun setTitle(title: CharSequence?)
    fun setTitleResId(id: Int)
    fun setSubtitle(subtitle: CharSequence?)
    fun setTitleAndSubtitle(title: CharSequence?, subtitle: CharSequence?)
    fun setTitle(title: CharSequence?, subtitle: CharSequence?) = setTitleAndSubtitle(title, subtitle)
    fun getTopBar(): ToolbarLayout

    /** Closes the drawer; true if it was open. */
    fun closeDrawerIfOpen(): Boolean

    /** The screen's own navigation icon and click, until the next screen; the bar sets its own again on each screen change. */
    fun setNavigationIcon(@DrawableRes icon: Int) = getTopBar().toolbar.setNavigationIcon(icon)
    fun setNavigationOnClickListener(listener: View.OnClickListener) = getTopBar().toolbar.setNavigationOnClickListener(listener)

    /** The screen's menu in the bar, none for null. */
    fun setMenuResource(@MenuRes menu: Int?) = getTopBar().toolbar.run {
        this.menu.clear()
        menu?.let(::inflateMenu)
    }
}

/** The activity's top bar, when it has one. */
fun Activity.getToolbarOperator(): ToolbarOperator? = (this as? MainActivity)?.navigationUiManager

/** The activity's navigation: its screens, its tabs and the session's navigator. */
interface NavigationUiManager {
    fun getVaultTabUiManager(): VaultTabUiManager
    fun getNavController(): androidx.navigation.NavController
    fun navigator(): SessionNavigator
}

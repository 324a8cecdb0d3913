package velmeria.vault.mobile.navigation

import velmeria.vault.mobile.ui.view.SearchBar

/** What a screen asks of the app's bars. */
interface NavigationConfig {
    fun getNavigationOptions(): NavigationOptions

    fun setupToolbar(toolbarOperator: ToolbarOperator)

    fun onDialogDismissed(searchbar: SearchBar?)

    class NavigationOptions {
        companion object {
            /** No bars: the screen is the whole window. */
            val NONE = NavigationOptions()
        }
    }
}

/** The top bar, for the screen to fill. */
interface ToolbarOperator

/*
 * A navigation destination that shows one app page whose title and URL come from its navigation
 * arguments. Both the system back press and the toolbar home item go through navigateBack(null).
 * That method stores the "navigatingBack" and "navigationData" results before popping, which lets
 * AppPageFragment.onResume on the page underneath report a back navigation together with its data.
 */
package velmeria.vault.mobile.ui.apppage

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import velmeria.vault.mobile.navigation.NavigationConfig
import velmeria.vault.mobile.ui.createVaultViewModel
import velmeria.vault.mobile.util.handleBackPress
import velmeria.vault.mobile.util.navigateTo
import velmeria.vault.mobile.util.putNavigationResult

class AppPageChildFragment(
        viewModelFactory: ViewModelProvider.Factory? = null
) : AppPageFragment(viewModelFactory) {

    override val viewModel: AppPageViewModel by createVaultViewModel { handle -> AppPageViewModel(handle) }
    private val args by navArgs<AppPageArgs>()

    override val appPageTitle: String? get() = args.appPageTitle
    override val appPageUrl: String get() = args.appPageUrl

    override fun getNavigationOptions() = NavigationConfig.NavigationOptions.OFF_ITEM

    override fun onAppInitialized(view: View, savedInstanceState: Bundle?) {
        super.onAppInitialized(view, savedInstanceState)
        // The callback is tied to the view lifecycle, so it only intercepts back presses while
        // this fragment's view exists.
        handleBackPress(viewLifecycleOwner) {
            navigateBack(null)
        }
    }

    override fun navigateBack(data: String?) {
        val navController = findNavController()
        with(navController) {
            // These keys are the ones AppPageFragment.onResume reads. Setting "navigatingBack" to
            // true there selects OnAppearType.BACK_NAVIGATE, and the data may be null.
            putNavigationResult("navigatingBack", true)
            putNavigationResult("navigationData", data)
            popBackStack()
        }
    }

    override fun navigateToAppPage(appPageUrl: String, data: String?) {
        val navController = findNavController()
        with(navController) {
            // Opens another app page and passes data as the second argument of the generated
            // direction.
            navigateTo(AppPageDirections.toAppPage(appPageUrl, data))
        }
    }

    // handles the toolbar's back button click
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onOptionsItemSelected would not receive the toolbar's home item.
        setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's home/up item is treated like a system back press and is consumed by
            // returning true.
            android.R.id.home -> {
                navigateBack(null)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}

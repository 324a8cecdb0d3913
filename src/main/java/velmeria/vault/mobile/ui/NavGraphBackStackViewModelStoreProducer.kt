/*
 * Returns the back stack entry's ViewModelStore; the Lazy entry is only resolved when first read
 * here.
 */
package velmeria.vault.mobile.ui

import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavBackStackEntry

internal class NavGraphBackStackViewModelStoreProducer(
    private val backStackEntry: Lazy<NavBackStackEntry>,
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return backStackEntry.value.viewModelStore
    }
}

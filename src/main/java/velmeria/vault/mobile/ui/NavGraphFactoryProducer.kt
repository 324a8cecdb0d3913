/*
 * Picks a ViewModel factory: the supplied producer's result when one is given, otherwise the Lazy
 * back stack entry's default factory.
 */
package velmeria.vault.mobile.ui

import androidx.lifecycle.ViewModelProvider.Factory
import androidx.navigation.NavBackStackEntry

internal class NavGraphFactoryProducer(
    private val factoryProducer: (() -> Factory)?,
    private val backStackEntry: Lazy<NavBackStackEntry>,
) : () -> Factory {

    override fun invoke(): Factory {
        return factoryProducer?.invoke() ?: backStackEntry.value.defaultViewModelProviderFactory
    }
}

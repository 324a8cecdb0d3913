/*
 * Always yields the factory passed in at construction, unchanged, with no lookup.
 */
package velmeria.vault.mobile.ui

import androidx.lifecycle.ViewModelProvider.Factory

internal class NavGraphFactoryOverrideProducer(
    private val factoryOverride: Factory,
) : () -> Factory {

    override fun invoke(): Factory {
        return factoryOverride
    }
}

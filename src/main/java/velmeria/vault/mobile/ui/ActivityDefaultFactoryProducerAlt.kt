/*
 * Lazily yields the default ViewModel provider factory of the given activity, looked up each time
 * it is invoked.
 */
package velmeria.vault.mobile.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider.Factory

internal class ActivityDefaultFactoryProducerAlt(
    private val activity: ComponentActivity,
) : () -> Factory {

    override fun invoke(): Factory {
        return activity.defaultViewModelProviderFactory
    }
}

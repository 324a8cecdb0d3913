/*
 * Hands out the given activity's ViewModelStore, read on each invocation rather than captured at
 * construction.
 */
package velmeria.vault.mobile.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ActivityViewModelStoreProducerAlt(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

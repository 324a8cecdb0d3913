/*
 * Resolves the owner through its producer on every call and hands back that owner's
 * ViewModelStore.
 */
package velmeria.vault.mobile.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class NavGraphViewModelStoreProducer(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return ownerProducer().viewModelStore
    }
}

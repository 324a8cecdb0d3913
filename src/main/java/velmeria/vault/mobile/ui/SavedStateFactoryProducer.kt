/*
 * Creates a LambdaSavedStateViewModelFactory but exposes it only as a plain ViewModelProvider
 * Factory.
 */
package velmeria.vault.mobile.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider.Factory
import androidx.savedstate.SavedStateRegistryOwner
import viewmodel.savedstate.LambdaSavedStateViewModelFactory

internal class SavedStateFactoryProducer(
    private val savedStateOwnerProducer: () -> SavedStateRegistryOwner,
    private val defaultArgs: Bundle?,
    private val creator: (SavedStateHandle) -> ViewModel,
) : () -> Factory {

    /**
     * Only the owner is produced per call; the default arguments Bundle, possibly null, is the one
     * fixed at construction.
     */
    override fun invoke(): Factory {
        return LambdaSavedStateViewModelFactory(savedStateOwnerProducer(), defaultArgs, creator)
    }
}

/*
 * Turns a saved-state owner producer, a default-arguments producer and a SavedStateHandle-based
 * ViewModel creator into a LambdaSavedStateViewModelFactory.
 */
package velmeria.vault.mobile.ui

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner
import viewmodel.savedstate.LambdaSavedStateViewModelFactory

internal class VaultViewModelFactoryProducer(
    private val savedStateOwnerProducer: () -> SavedStateRegistryOwner,
    private val defaultArgsProducer: () -> Bundle?,
    private val creator: (SavedStateHandle) -> ViewModel,
) : () -> LambdaSavedStateViewModelFactory<ViewModel> {

    /**
     * Producers are evaluated here, in order owner then arguments, so a new factory reflects their
     * current results.
     */
    override fun invoke(): LambdaSavedStateViewModelFactory<ViewModel> {
        return LambdaSavedStateViewModelFactory(
            savedStateOwnerProducer(),
            defaultArgsProducer(),
            creator,
        )
    }
}

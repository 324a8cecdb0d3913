/*
 * Saved-state view model factory that calls the provided lambda with the saved state handle for
 * every request.
 */
package viewmodel.savedstate

import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

class ViewModelFactory<VM>(
    savedStateRegistryOwner: SavedStateRegistryOwner,
    bundle: Bundle?,
    val factory: (savedState: SavedStateHandle) -> VM
) : AbstractSavedStateViewModelFactory(savedStateRegistryOwner, bundle) {
    @Suppress("All")
    public override fun <VM : ViewModel> create(
        key: String,
        modelClass: Class<VM>,
        handle: SavedStateHandle
    ): VM = factory(handle) as VM
}

/*
 * Makes a ViewModel by passing the nav graph scope, plus a ViewModelContext built from the
 * saved-state handle and the app container, to the given initializer.
 */
package viewmodel.savedstate

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import container.AppContainer
import container.NavGraphScope
import viewmodel.ViewModelContext

typealias NavGraphArgs = ViewModelContext

typealias LambdaSavedStateViewModelFactory<VM> = ViewModelFactory<VM>

object NavGraphViewModelFactory {
    fun create(
        handle: SavedStateHandle,
        appContainer: AppContainer,
        initializer: (NavGraphScope, ViewModelContext) -> ViewModel,
        scope: NavGraphScope,
    ): ViewModel = initializer(scope, ViewModelContext(handle, appContainer))
}

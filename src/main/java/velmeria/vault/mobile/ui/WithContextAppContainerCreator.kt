package velmeria.vault.mobile.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import container.AppContainer
import session.VaultSessionProvider

/**
 * Function that returns a [ViewModel] associated with an [AppContainer].
 *
 * @param [fragment] [Fragment] used to retrieve the [AppContainer].
 * @param [withContext] function that returns a [ViewModel] connected to the [AppContainer].
 * @return [ViewModel] for the [AppContainer].
 */
internal class WithContextAppContainerCreator(
    private val fragment: Fragment,
    private val withContext: (AppContainer, SavedStateHandle) -> ViewModel,
) : (SavedStateHandle) -> ViewModel {

    /**
     * The app container is looked up from the fragment each time a ViewModel is created, not when
     * this creator is built.
     */
    override fun invoke(handle: SavedStateHandle): ViewModel {
        val appContainer = VaultSessionProvider.get(fragment)
        return withContext(appContainer, handle)
    }
}

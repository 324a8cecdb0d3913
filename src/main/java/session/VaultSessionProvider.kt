/*
 * Casts the application context to AppContainerProvider to reach the one app container, from any
 * context or fragment.
 */
package session

import android.content.Context
import androidx.fragment.app.Fragment
import container.AppContainer
import velmeria.vault.mobile.di.container.AppContainerProvider

/** Finds the app container, which the Application holds. */
object VaultSessionProvider {
    fun appContainer(context: Context): AppContainer =
        (context.applicationContext as AppContainerProvider).getAppContainer()

    /**
     * requireContext throws while the fragment is detached.
     */
    fun get(fragment: Fragment): AppContainer = appContainer(fragment.requireContext())
}

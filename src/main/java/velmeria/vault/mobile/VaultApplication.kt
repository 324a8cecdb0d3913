package velmeria.vault.mobile

import android.app.Application
import container.AppContainer
import velmeria.vault.mobile.di.container.AppContainerProvider

/** Builds the app container and starts the user's session. */
class VaultApplication : Application(), AppContainerProvider {
    private lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        container.sessionManager().startUserSession(container)
    }

    override fun getAppContainer() = container
}

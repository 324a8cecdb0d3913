package velmeria.vault.mobile

import android.app.Application
import androidx.work.Configuration
import container.AppContainer
import velmeria.vault.mobile.di.container.AppContainerProvider

/** Builds the app container and starts the user's session. */
class VaultApplication : Application(), AppContainerProvider, Configuration.Provider {
    private lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        container.sessionManager().startUserSession(container)
    }

    override fun getAppContainer() = container

    /** WorkManager starts on first use (the library follows the upload work). */
    override val workManagerConfiguration get() = Configuration.Builder().build()
}

package velmeria.vault.mobile

import android.app.Application
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Configuration
import container.AppContainer
import velmeria.vault.mobile.di.container.AppContainerProvider
import velmeria.vault.mobile.services.notification.VaultNotificationChannel

/** Builds the app container and starts the user's session. */
class VaultApplication : Application(), AppContainerProvider, Configuration.Provider {
    private lateinit var container: AppContainer

    override fun onCreate() {
        super.onCreate()
        container = AppContainer(this)
        createNotificationChannels()
        container.sessionManager().startUserSession(container)
    }

    override fun getAppContainer() = container

    /** The channels the push messages and the uploads post on. */
    private fun createNotificationChannels() = NotificationManagerCompat.from(this).createNotificationChannelsCompat(
        VaultNotificationChannel.values().map { NotificationChannelCompat.Builder(it.id, it.importance).setName(getString(it.channelName)).build() }
    )

    /** WorkManager starts on first use (the library follows the upload work). */
    override val workManagerConfiguration get() = Configuration.Builder().build()
}

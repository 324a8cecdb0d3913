/*
 * Hosts every screen in one activity that reaches the app container through the Application on
 * each access rather than keeping it. onCreate builds the navigation UI manager first, then the
 * notification receiver that takes it, and hands the launch intent to that receiver. The session
 * navigator is attached to the nav controller in onCreate and detached from the same controller in
 * onDestroy. A fresh start, with no saved state, while a user has an open vault navigates to that
 * vault's home.
 */
package velmeria.vault.mobile

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import com.velmeria.vault.mobile.limited.R
import container.AppContainer
import session.VaultSessionProvider
import sso.SsoAuthenticationHost
import velmeria.vault.mobile.di.container.AppContainerProvider
import velmeria.vault.mobile.navigation.NavigationHost
import velmeria.vault.mobile.navigation.NavigationUiManagerImpl
import velmeria.vault.mobile.services.playstore.AppUpdateUiManager
import velmeria.vault.mobile.navigation.intentreceivers.NotificationIntentReceiver
import velmeria.vault.mobile.ui.main.listener.session.ExistingUserSessionNavigationStrategy
import kotlinx.coroutines.launch
import velmeria.vault.mobile.util.findNavControllerOrThrow
import velmeria.vault.mobile.util.navigateById

/** The app's one activity: the drawer, the top bar, the screens and the bottom tabs. */
class MainActivity : AppCompatActivity(), AppContainerProvider, NavigationHost, SsoAuthenticationHost {
    /** Asks for the camera, then opens it. */
    inner class PermissionsManager {
        val activity get() = this@MainActivity
        /**
         * Lazy, so the nav controller is looked up only when first read after setContentView;
         * findNavControllerOrThrow throws when none is found.
         */
        val navController = lazy { findNavControllerOrThrow() }
        /**
         * Registered while the activity is constructed, because permissionsManager is a field;
         * launchers must be registered before the activity starts.
         */
        val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            // Only a granted camera permission opens the camera graph; a denial or a missing entry
            // does nothing.
            if (it[android.Manifest.permission.CAMERA] == true) navController.value.navigateById(R.id.camera_graph)
        }
    }

    val permissionsManager = PermissionsManager()

    lateinit var navigationUiManager: NavigationUiManagerImpl

    fun getVaultTabUiManager() = navigationUiManager.getVaultTabUiManager()

    /** Opens what a tapped push notification shows. */
    private lateinit var notificationIntentReceiver: NotificationIntentReceiver

    override fun getAppContainer(): AppContainer = VaultSessionProvider.appContainer(this)

    override fun ssoAuthenticationRepo() = appContainer.authModule.authReceiverRepo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must come before the receiver below, which takes this manager.
        navigationUiManager = NavigationUiManagerImpl(this, appContainer).apply { setUpNavigation() }
        notificationIntentReceiver = NotificationIntentReceiver(appContainer, navigationUiManager, lifecycleScope, this)
        notificationIntentReceiver.receive(intent)
        lifecycle.addObserver(AppUpdateUiManager(this, appContainer))
        appContainer.sessionNavigator.attach(permissionsManager.navController.value)
        // Opened anew while the user is signed in: the open vault's home, as after a sign-in.
        val user = appContainer.userSession
        val vault = user?.navGraphScope
        // A null saved state means the activity is not being recreated, so a rotation does not
        // navigate again; with no open vault nothing happens.
        if (savedInstanceState == null && vault != null) lifecycleScope.launch {
            ExistingUserSessionNavigationStrategy(appContainer.sessionNavigator, appContainer.userContainerManager, user.username, vault.vaultId).navigate()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent delivered to the running activity goes through the same receiver as the launch
        // intent.
        notificationIntentReceiver.receive(intent)
    }

    override fun onDestroy() {
        appContainer.sessionNavigator.detach(permissionsManager.navController.value)
        super.onDestroy()
    }

    override fun hideNavigation() {
        findViewById<View>(R.id.top_bar).visibility = View.GONE
        findViewById<View>(R.id.bottom_navigation).visibility = View.GONE
        // Locked closed so the drawer cannot be swiped open while the navigation is hidden.
        findViewById<DrawerLayout>(R.id.navigation_vault_drawer).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }
}

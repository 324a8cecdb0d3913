package velmeria.vault.mobile

import android.content.Intent
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import com.velmeria.vault.mobile.limited.R
import container.AppContainer
import kotlinx.coroutines.runBlocking
import remote.RemoteService
import userinfo.UserInfo
import vaultstore.VaultRepository
import velmeria.vault.mobile.data.models.user.UserInfoStoredValue
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.VaultServer

/** Runs the app on Robolectric against the vault server stand-in on a free local port. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val server = VaultServer()
    protected val app get() = RuntimeEnvironment.getApplication() as VaultApplication
    protected val container: AppContainer get() = app.getAppContainer()
    protected lateinit var controller: ActivityController<MainActivity>
    protected val activity get() = controller.get()
    protected val navController get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    @Before
    fun startServer() {
        server.start()
        app.getSharedPreferences(AppContainer.SETTINGS, 0).edit().putString("server_url", server.baseUrl).commit()
    }

    /** The activity goes first, so no request of its screens ends after the test, in the next one's looper. */
    @After
    fun stopServer() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
        server.stop()
    }

    protected fun launch(intent: Intent? = null) {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        controller.windowFocusChanged(true)
    }

    /** What a sign-in of alex in [vaultId] left on the device. */
    protected fun storeSession(vaultId: Int = 7) = runBlocking {
        val vault = container.remoteService.login(RemoteService.LoginRequest("alex", "vault-pass-1", vaultId)).vault
        container.vaultRepository.setActiveVault(VaultRepository.ActiveVault("alex", vault.id, vault.url, vault.key))
        UserInfoStoredValue(container.applicationDataStore).save(UserInfo(1001, "alex"))
    }

    /** The session asked for a sign-in: the login screen shows with the session's parameters. */
    protected fun loginRequested() = navController.currentBackStackEntry?.arguments?.getSerializable("loginParams") != null

    /** Runs the main looper until [condition] holds, while the server answers on its own threads. */
    protected fun until(condition: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("Condition not met")
    }
}

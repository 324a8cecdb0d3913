/*
 * Builds and holds the services that live as long as the application, and hands them out under
 * several accessor names, many of which return one shared instance. Kotlin sets properties in
 * declaration order, so each is built from the ones above it. The session manager receives most of
 * them, plus the cleanup registry. The init block comes last and launches a main-scope collector
 * that starts a new user session after each logout event. Per-user state is reached through
 * userContainerManager, and those accessors are null or throw while nobody is signed in.
 */
package container

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import androidx.biometric.BiometricManager
import androidx.fragment.app.Fragment
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import remote.RemoteService
import remote.RetrofitProvider
import session.VaultSessionProvider
import usercontainer.UserContainerManager
import usercontainer.UserSession
import userinfo.UserInfoRepository
import vaultstore.VaultRepository
import velmeria.vault.mobile.containers.cleanup.CleanupTaskRegistry
import velmeria.vault.mobile.containers.datastore.ApplicationDataStore
import velmeria.vault.mobile.coredbimpl.AppDatabase
import velmeria.vault.mobile.coreutil.containers.cleanup.CleanupTrigger
import velmeria.vault.mobile.di.container.VaultContainerProvider
import velmeria.vault.mobile.di.remote.RemoteComponent
import velmeria.vault.mobile.featurelogin.auth.Authenticator
import velmeria.vault.mobile.featurelogin.auth.AuthService
import velmeria.vault.mobile.navigation.SessionNavigator
import velmeria.vault.mobile.session.AuthenticationMessenger
import velmeria.vault.mobile.session.UserSessionManager
import velmeria.vault.mobile.session.UserSessionManagerImpl
import velmeria.vault.mobile.session.VaultAuthenticatorImp
import velmeria.vault.mobile.session.state.AppStateManager
import velmeria.vault.mobile.session.state.SessionStateEvent
import velmeria.vault.mobile.ui.main.listener.session.SessionStateNavigationListener
import java.io.File
import java.security.Security
import sso.SsoAuthenticationRepo
import velmeria.vault.mobile.coredataapi.biometrics.AndroidKeyStoreKeys
import velmeria.vault.mobile.coredataapi.biometrics.BiometricRepo
import velmeria.vault.mobile.coredataapi.biometrics.SoftwareBiometricKeys
import velmeria.vault.mobile.featurelogin.AuthModule
import velmeria.vault.mobile.featurelogin.AuthRepo
import velmeria.vault.mobile.featurelogin.AuthStateRepo
import velmeria.vault.mobile.services.playstore.PlayStoreManager
import velmeria.vault.mobile.ui.main.VaultSelector
import velmeria.vault.mobile.coreutil.featuregate.AppFeatureRepository
import velmeria.vault.mobile.ui.sharetovault.SharedFileReader
import velmeria.vault.mobile.ui.sharetovault.UploadScheduler

/** The app's container: what lives as long as the app. The Application makes it. */
class AppContainer(val application: Application) :
    CoroutineScope by MainScope(), VaultContainerProvider, RemoteComponent {
    /**
     * Satisfies the provider interface by handing back this container itself.
     */
    override val appContainer get() = this

    /** The app's store; also called dataStore and keyValueStore. */
    val applicationDataStore = ApplicationDataStore(application)
    /**
     * dataStore, keyValueStore and dataStore() all return the one applicationDataStore instance,
     * so a write made through any name is seen through the others.
     */
    val dataStore get() = applicationDataStore
    val keyValueStore get() = applicationDataStore
    fun dataStore() = applicationDataStore

    /**
     * Built on the same store, which has to be declared above it because properties initialize in
     * order.
     */
    val vaultRepository = VaultRepository(applicationDataStore)
    fun vaultRepository() = vaultRepository

    /**
     * Source of sessionState and of the navigationState flow that the init block collects.
     */
    val appStateManager = AppStateManager()
    val sessionState get() = appStateManager.sessionState
    /**
     * One navigator, shared by the messenger and by the navigation listener's dependencies.
     */
    val sessionNavigator = SessionNavigator()
    val authenticationMessenger = AuthenticationMessenger(sessionNavigator)
    /**
     * Holds the current user container; the session manager, the navigation listener and
     * vaultSessionRepository all share this one instance.
     */
    val userContainerManager = UserContainerManager()

    /** The signed-in user's container, null while nobody is signed in. */
    val userSession: UserSession? get() = userContainerManager.current()
    fun vaultContainerProvider() = userSession

    /** The open vault (throws while none is open) and the user's session service. */
    val services get() = Services()

    /**
     * Each property reads userSession anew on every access. The !! throws NullPointerException
     * while nobody is signed in or while the session has no navGraphScope.
     */
    inner class Services {
        val serverInfo get() = ServerInfo(userSession!!.navGraphScope!!.vaultId)
        val sessionService get() = userSession!!.sessionService()
    }

    data class ServerInfo(val currentVaultId: Int)

    /** A user's data goes when the user signs out or when it is replaced; a logout also forgets the vault opened at start. */
    private val cleanupTaskRegistry = CleanupTaskRegistry().apply {
        /**
         * Runs for every trigger and clears only that username's data.
         */
        register { username, _ -> applicationDataStore.clear(username) }
        /**
         * Only a LOGOUT trigger clears the active vault; any other trigger keeps it.
         */
        register { _, trigger -> if (trigger == CleanupTrigger.LOGOUT) vaultRepository.setActiveVault(null) }
    }

    /**
     * Given a function rather than a value, so the address comes from serverUrl each time the
     * provider calls it, and a changed server_url setting reaches later calls.
     */
    private val retrofitProvider = RetrofitProvider { serverUrl(application) }
    /**
     * Created once, on the first getRemoteService call, from the provider's Retrofit instance.
     */
    private val remote by lazy { retrofitProvider.retrofit().create(RemoteService::class.java) }
    override fun getRemoteService(): RemoteService = remote
    override fun retrofitProvider() = retrofitProvider

    /** The vault server. */
    fun vault(): RemoteComponent = this
    fun networkService(): RemoteComponent = this
    /**
     * Opened on the first databaseService call, not when the container is built.
     */
    private val database by lazy { AppDatabase(application) }
    fun databaseService() = database
    fun fileService(): File = application.filesDir
    fun security(): BiometricManager = BiometricManager.from(application)

    // The login screen's services
    /** The device's keystore, or the stand-in where the host has none. */
    val biometricKeys = if (Security.getProvider(AndroidKeyStoreKeys.STORE) != null) AndroidKeyStoreKeys() else SoftwareBiometricKeys()
    val biometricRepo = BiometricRepo(applicationDataStore, biometricKeys)
    /**
     * AuthStateRepo shares the messenger that wraps sessionNavigator, and AuthRepo is given this
     * container.
     */
    val authModule = AuthModule(AuthRepo(this), SsoAuthenticationRepo(), AuthStateRepo(authenticationMessenger))
    val vaultRepo get() = vaultRepository
    val vaultSelector = VaultSelector(vaultRepository)
    val playStoreManager = PlayStoreManager()
    fun loginComponent() = this
    /**
     * Builds a new AuthService on every call.
     */
    fun authenticator() = AuthService(this)

    /**
     * Declared after the services it is given. It receives this while the container is still being
     * built, so members declared below it, such as appFeatureRepository, are not yet set while its
     * constructor runs.
     */
    private val sessionManager: UserSessionManager = UserSessionManagerImpl(
        appStateManager, this, userContainerManager, cleanupTaskRegistry, applicationDataStore,
        VaultAuthenticatorImp(this, this), UserInfoRepository(applicationDataStore), vaultRepository,
        Authenticator(this), authenticationMessenger,
        SessionStateNavigationListener.Deps(sessionNavigator, userContainerManager), this,
    )
    fun sessionManager() = sessionManager

    val appFeatureRepository = AppFeatureRepository(applicationDataStore)
    fun appFeatureRepository() = appFeatureRepository

    /** The signed-in user's settings. */
    fun userPreferences() = object : PreferenceStore {
        // The username is read on each call, so after a user switch the same object reads and
        // writes the new user's keys; with nobody signed in, the !! throws.
        override fun get(key: String) = applicationDataStore.get(userSession!!.username, key)
        override fun put(key: String, value: String?) = applicationDataStore.put(userSession!!.username, key, value)
    }

    /** The vault switcher's settings (its sort order). */
    fun preferences(): SharedPreferences =
        application.getSharedPreferences(application.getString(R.string.pref_vault_switcher_filter), Context.MODE_PRIVATE)
    fun networkMonitor(): ConnectivityManager = application.getSystemService(ConnectivityManager::class.java)
    fun dispatchers() = Dispatchers

    // The share-to-vault screens' services
    fun sharedFileReader() = SharedFileReader(application)
    fun uploadScheduler() = UploadScheduler()
    /**
     * Returns the user container manager itself, not a separate repository.
     */
    fun vaultSessionRepository() = userContainerManager
    /**
     * Returns the same Dispatchers object as dispatchers().
     */
    fun coroutineDispatchers() = dispatchers()

    /**
     * Placed last so that every property, sessionManager included, is set before the collector
     * starts; launch runs on MainScope's main dispatcher for the container's whole life.
     */
    init {
        // After a logout the session asks for the next sign-in.
        launch {
            // filterIsInstance drops every other navigation event. this@AppContainer passes the
            // container, because a plain this inside launch would be the coroutine's scope.
            appStateManager.navigationState.filterIsInstance<SessionStateEvent.Logout>().collect { sessionManager.startUserSession(this@AppContainer) }
        }
    }

    companion object {
        /** The vault server's address: the "server_url" setting, else the server_url resource. */
        fun serverUrl(context: Context): String =
            context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString("server_url", null)
                ?: context.getString(R.string.server_url)

        /**
         * Name of the SharedPreferences file from which serverUrl reads server_url.
         */
        const val SETTINGS = "settings"
    }
}

/**
 * Does the same lookup as the app package's appContainer, but declares AppContainer as the result
 * type so members can be reached directly.
 */
fun Fragment.appContainer(): AppContainer = VaultSessionProvider.get(this)

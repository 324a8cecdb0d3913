/*
 * Restores or starts a user's vault session, keeps the per-user container in step with it, and
 * ends it on logout. At startup the stored active vault is authenticated again; if that fails, the
 * authentication messenger is asked instead. handleAuthenticationResult then authenticates the
 * user, reuses or builds the user container, attaches a session navigation listener, and launches
 * a vault refresh in that container. refreshSession reruns that same path for a requested vault.
 * The current container lives in userContainerManager, and state changes go to appStateManager
 * through transitions and events.
 */
package velmeria.vault.mobile.session

import auth.AuthRequest
import errors.ErrorResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import loginresult.VaultLoginResult
import usercontainer.UserContainerManager
import usercontainer.UserSession
import userinfo.UserInfo
import userinfo.UserInfoRepository
import vaultsession.VaultSession
import vaultstore.VaultRepository
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.common.failIf
import velmeria.vault.mobile.common.flatMapSuspend
import velmeria.vault.mobile.common.forEachSuspend
import velmeria.vault.mobile.common.recoverSuspend
import velmeria.vault.mobile.containers.cleanup.CleanupTaskRegistry
import velmeria.vault.mobile.containers.datastore.ApplicationDataStore
import velmeria.vault.mobile.coreutil.containers.cleanup.CleanupTrigger
import velmeria.vault.mobile.data.models.user.UserInfoStoredValue
import velmeria.vault.mobile.di.container.UserContainerDependencies
import velmeria.vault.mobile.di.container.UserContainerImpl
import velmeria.vault.mobile.di.container.VaultContainerManagerImpl
import velmeria.vault.mobile.di.container.VaultContainerProvider
import velmeria.vault.mobile.featurelogin.auth.Authenticator
import velmeria.vault.mobile.featurelogin.auth.VaultAuthenticator
import velmeria.vault.mobile.session.state.AppStateManager
import velmeria.vault.mobile.session.state.SessionState
import velmeria.vault.mobile.session.state.SessionStateEvent
import velmeria.vault.mobile.ui.main.listener.session.ExistingUserSessionNavigationStrategy
import velmeria.vault.mobile.ui.main.listener.session.NewUserSessionNavigationStrategy
import velmeria.vault.mobile.ui.main.listener.session.SessionNavInfo
import velmeria.vault.mobile.ui.main.listener.session.SessionStateNavigationListener
import velmeria.vault.mobile.ui.main.listener.session.VaultSessionRefreshNavigationStrategy
import kotlin.coroutines.resume

/**
 * UserSessionManager implementation. The injected coroutineScope is used only as the context that
 * logout runs in, while user work runs in each user container's own scope.
 */
internal class UserSessionManagerImpl(
    private val appStateManager: AppStateManager,
    private val appContainerProvider: VaultContainerProvider,
    private val userContainerManager: UserContainerManager,
    private val cleanupRegistry: CleanupTaskRegistry,
    private val applicationDataStore: ApplicationDataStore,
    private val vaultAuthenticator: VaultAuthenticator,
    private val userInfoRepository: UserInfoRepository,
    private val vaultRepository: VaultRepository,
    private val authenticator: Authenticator,
    private val authenticationMessenger: AuthenticationMessenger,
    private val sessionNavigationDeps: SessionStateNavigationListener.Deps,
    private val coroutineScope: CoroutineScope
) : UserSessionManager {

    /**
     * Pairs the user info from the second authentication step with the vault session, so the
     * success handler can destructure both at once.
     */
    data class UserInfoAndSession(
        val userInfo: UserInfo,
        val session: VaultSession
    )

    /**
     * Builds an AuthRequest from the active vault record and authenticates it. It fails with a
     * message when there is no active vault or no stored user for its username. If the returned
     * session is for another vault (for example, active vault 7 but session vault 3), the result
     * becomes "Requested vault not found".
     */
    private suspend fun getExistingSession(): Response<ErrorResult, AuthenticationResult> {
        val activeVault = vaultRepository.activeVault() ?: return Response.failure(
            ErrorResult.Generic.Message("No active vault found")
        )
        val username = activeVault.username
        /**
         * Only the presence of the user is checked here; the found value is not used.
         */
        userInfoRepository.findByUsername(username) ?: return Response.failure(
            ErrorResult.Generic.Message("No user found")
        )
        val vaultId = activeVault.vaultId
        /**
         * Marking this as Success makes handleAuthenticationResult pick ExistingUser navigation
         * for this username and vault.
         */
        val loginResult = VaultLoginResult.Success(username, vaultId)
        val authRequest =
            AuthRequest(username, activeVault.url, activeVault.key, vaultId)

        return vaultAuthenticator.authenticate(authRequest).failIf({ session ->
            session.vault.id != vaultId
        }) {
            ErrorResult.Generic.Message("Requested vault not found")
        }.map { session ->
            AuthenticationResult(loginResult, username, session)
        }
    }

    /**
     * Authenticates the user against the session's vault using its id, url, key and session id.
     * Container setup, navigation wiring and the vault refresh run only when that step succeeds.
     */
    private suspend fun handleAuthenticationResult(authenticationResult: AuthenticationResult): Response<ErrorResult, UserInfoAndSession> {
        val vaultSession = authenticationResult.session
        val username = authenticationResult.username
        val vault = vaultSession.vault

        return authenticator.authenticate(
            vault.id,
            vault.url,
            vault.key,
            vault.sessionId,
        ).map { userInfo ->
            UserInfoAndSession(userInfo, vaultSession)
        }.onSuccessSuspend {
            val (userInfo, session) = it

            val currentUserContainer = userContainerManager.current()
            // This is also true when there is no current container, because a null username never
            // equals the authenticated one.
            val hasUserContainerChanged = currentUserContainer?.username != username
            val appContainer = userContainerManager.current()

            // Chooses the navigation info from the login state. For example, a Refresh with
            // isNewUser set yields NewUser, and a Success for user "a" and vault 4 yields
            // ExistingUser("a", 4).
            val secondaryResult = when (val state = authenticationResult.state) {
                is VaultLoginResult.Refresh -> {
                    if (state.isNewUser) {
                        SessionNavInfo.NewUser
                    } else {
                        // A Refresh for an existing user needs vaultId and username set, and the
                        // current container must hold that vault. Each !! throws
                        // NullPointerException otherwise.
                        val vaultId = state.vaultId!!
                        val refreshUsername = state.username!!
                        val vaultContainer = appContainer!!.vault(vaultId)!!
                        val vaults = vaultContainer.vaults()
                        SessionNavInfo.VaultRefresh(refreshUsername, vaultId, vaults)
                    }
                }

                VaultLoginResult.Unknown -> SessionNavInfo.SuccessfulLogin
                is VaultLoginResult.Success -> SessionNavInfo.ExistingUser(
                    state.username,
                    state.vaultId
                )
            }

            // The container is reused when the username is unchanged. Otherwise a new one is built
            // and registered before the listener below attaches to its navGraphScope.
            val userContainer = if (!hasUserContainerChanged) {
                userContainerManager.get()
            } else {
                val newUserContainer = initializeUserContainer(userInfo)
                userContainerManager.set(newUserContainer)
                newUserContainer
            }

            // attach session state navigator
            val nextHandler = when (secondaryResult) {
                is SessionNavInfo.VaultRefresh -> {
                    VaultSessionRefreshNavigationStrategy(
                        sessionNavigationDeps.navigator,
                        sessionNavigationDeps.userContainerManager,
                        secondaryResult.username,
                        secondaryResult.vaultId,
                        secondaryResult.vaults
                    )
                }

                is SessionNavInfo.ExistingUser -> {
                    ExistingUserSessionNavigationStrategy(
                        sessionNavigationDeps.navigator,
                        sessionNavigationDeps.userContainerManager,
                        secondaryResult.username,
                        secondaryResult.vaultId,
                    )
                }

                SessionNavInfo.NewUser -> {
                    NewUserSessionNavigationStrategy(
                        sessionNavigationDeps.navigator,
                        sessionNavigationDeps.userContainerManager,
                    )
                }

                SessionNavInfo.SuccessfulLogin -> {
                    throw IllegalStateException("Cannot create handler for SuccessfulLogin message")
                }
            }

            // The listener receives logout as its callback. It is attached to the container's
            // navGraphScope, so it lives only as long as that user container.
            SessionStateNavigationListener(
                sessionNavigationDeps.navigator,
                nextHandler,
                this::logout
            ).attach(
                userContainer.navGraphScope,
                appStateManager.navigationState
            )

            // Runs in the user container's scope, so this handler does not wait for the vault
            // refresh to finish.
            userContainer.launch {
                refreshVaults(userInfo, session)
            }
        }

    }

    /**
     * If the datastore already maps this username, that user's data is cleaned up with the
     * NEW_USER trigger on the IO dispatcher before the new container is built. The user info is
     * saved last.
     */
    private suspend fun initializeUserContainer(userInfo: UserInfo): UserSession {
        withContext(Dispatchers.IO) {
            val existingUsername = applicationDataStore.usernameFor(userInfo.username)
            if (existingUsername != null) {
                cleanupRegistry.cleanup(existingUsername, CleanupTrigger.NEW_USER)
            }
        }
        val appContainer = appContainerProvider
        val username = userInfo.username
        // SupervisorJob keeps a failing child coroutine from cancelling the rest of the
        // container's scope.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val vaultContainerManager = VaultContainerManagerImpl(scope)
        val vaultAuthenticator = VaultAuthenticatorImp(
            scope,
            appContainer.appContainer.vault(),
        )
        val dependencies = UserContainerDependencies(
            appContainer.appContainer,
            appContainer.appContainer,
            appContainer.appContainer.networkService(),
            appContainer.appContainer.databaseService(),
            appContainer.appContainer.fileService(),
            vaultAuthenticator,
            appContainer.appContainer.dataStore()
        )
        val userContainer = UserContainerImpl(
            vaultContainerManager,
            appContainer.appContainer,
            appContainer.appContainer,
            scope,
            username,
            userInfo,
            dependencies,
            appContainer.appContainer.security(),
            appContainer.appContainer.dataStore()
        )
        // Persists the user info through the application data store, after the container has been
        // created.
        val storedValue = UserInfoStoredValue(applicationDataStore)
        storedValue.save(userInfo)
        return userContainer
    }

    /**
     * Records the session's vault ids for the user, saves the primary session, announces the user
     * change, then syncs the other vaults in the background.
     */
    private suspend fun refreshVaults(
        userInfo: UserInfo,
        vaultSession: VaultSession
    ) {
        // A LinkedHashSet keeps the primary vault first and drops duplicates. For example, primary
        // 5 with vaults [3, 5, 8] gives {5, 3, 8}.
        val vaultIds = LinkedHashSet<Int>()
        vaultIds.add(vaultSession.vault.id)
        vaultIds.addAll(vaultSession.vaults.map { it.id })

        vaultRepository.updateVaults(
            userInfo.username,
            vaultIds,
        )

        val userContainer = userContainerManager.get()
        val vaultSessionManager = userContainer.sessionService()

        // Save the original session and transition state
        vaultSessionManager.save(userInfo, vaultSession)
        // This transition happens only after the primary session is saved, so anything reacting to
        // UserChanged can already read it.
        appStateManager.transition(SessionState.UserChanged(userInfo.username))
        userContainer.launch {
            launchBackgroundVaultSync(
                vaultSessionManager,
                userInfo,
                vaultSession.vault.sessionId,
                vaultSession.vaults
            )
        }
    }

    /**
     * Authenticates each listed vault in turn and saves every session whose vault id matches the
     * request. A failed or mismatched vault is skipped without stopping the loop.
     */
    private suspend fun launchBackgroundVaultSync(
        vaultSessionManager: SessionService,
        userInfo: UserInfo,
        activeSessionId: String,
        vaults: List<VaultSession.Vault>
    ) {
        vaults.forEachSuspend { vault ->
            val requestedVaultId = vault.id
            val requestedSession = AuthRequest(
                userInfo.username,
                activeSessionId,
                vault.key,
                requestedVaultId,
            )

            val result = vaultAuthenticator.authenticate(requestedSession).failIf({ session ->
                session.vault.id != requestedVaultId
            }) {
                ErrorResult.Generic.Message("Requested vault not found")
            }

            result.onSuccessSuspend { session ->
                vaultSessionManager.save(userInfo, session)
            }
        }

        // set intended state
        appStateManager.dispatch(SessionStateEvent.Idle)
    }

    /**
     * Returns the container from userContainerManager.get(), the same container the other session
     * methods work on.
     */
    override fun currentSession() = userContainerManager.get()

    /**
     * Does nothing when there is no current container. The container is cleared before cleanup
     * runs, so current() no longer returns it. The LoggedOut transition comes before the Logout
     * event, which carries the old username.
     */
    override suspend fun logout() {
        withContext(coroutineScope.coroutineContext) {
            userContainerManager.current()?.also { container ->
                val username = container.username
                userContainerManager.clear()
                cleanupRegistry.cleanup(username, CleanupTrigger.LOGOUT)
                appStateManager.transition(SessionState.LoggedOut)
                appStateManager.dispatch(
                    SessionStateEvent.Logout(
                        username = username
                    )
                )
            }
        }
    }

    /**
     * Fire-and-forget in appScope. If no existing session can be restored, the messenger is asked
     * with no username or vault id. The final Response is not used.
     */
    override fun startUserSession(appScope: CoroutineScope) {
        appScope.launch {
            getExistingSession().recoverSuspend {
                authenticationMessenger.authenticate(appScope, null, null)
            }.flatMapSuspend {
                handleAuthenticationResult(it)
            }
        }
    }

    /**
     * Bridges work launched in userScope back to the suspended caller. It resumes with the new
     * vault session id, or with the error from the messenger or handleAuthenticationResult.
     */
    override suspend fun refreshSession(
        userScope: CoroutineScope,
        requestedVaultId: Int,
    ): Response<ErrorResult, String> = suspendCancellableCoroutine { cont ->
        val userSession = userContainerManager.get()

        userScope.launch {
            // clear the active session
            userSession.setActiveSession(null)

            val result = authenticationMessenger.authenticate(
                userScope,
                userSession.username,
                requestedVaultId
            ).flatMapSuspend { handleAuthenticationResult(it) }
            cont.resume(result.map { it.session.vault.sessionId })
        }
    }
}

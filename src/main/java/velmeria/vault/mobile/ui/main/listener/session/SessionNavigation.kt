package velmeria.vault.mobile.ui.main.listener.session

import androidx.navigation.NavController
import androidx.navigation.navOptions
import com.velmeria.vault.mobile.limited.R
import container.NavGraphScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import usercontainer.UserContainerManager
import vaultsession.VaultSession
import velmeria.vault.mobile.navigation.SessionNavigator
import velmeria.vault.mobile.session.state.SessionStateEvent
import velmeria.vault.mobile.util.navigateSafe

/** Where a sign-in leads. */
sealed class SessionNavInfo {
    object NewUser : SessionNavInfo()
    object SuccessfulLogin : SessionNavInfo()
    data class ExistingUser(val username: String, val vaultId: Int) : SessionNavInfo()
    data class VaultRefresh(val username: String, val vaultId: Int, val vaults: List<VaultSession.Vault>) : SessionNavInfo()
}

/** Routes the user once the session is ready; false when the user has no open vault to go to. */
abstract class SessionNavigationStrategy(
    protected val navigator: SessionNavigator,
    val userContainerManager: UserContainerManager,
) {
    suspend fun navigate(): Boolean {
        if (userContainerManager.current()?.navGraphScope == null) return false
        navigator.navigate { route(it) }
        return true
    }

    protected abstract fun route(navController: NavController)

    /** The open vault's home in place of the login screen; the login screen goes even where the home can't be reached. */
    protected fun home(navController: NavController) {
        if (!navController.navigateSafe(R.id.libraryFragment, navOptions = navOptions { popUpTo(R.id.main_graph) { inclusive = true } })) {
            navController.popBackStack(R.id.loginFragment, true)
        }
    }
}

/** A user new on this device: the vault's home. */
class NewUserSessionNavigationStrategy(navigator: SessionNavigator, userContainerManager: UserContainerManager) :
    SessionNavigationStrategy(navigator, userContainerManager) {
    override fun route(navController: NavController) {
        home(navController)
    }
}

/** A known user, signed in to [vaultId] again: the vault's home. */
class ExistingUserSessionNavigationStrategy(
    navigator: SessionNavigator,
    userContainerManager: UserContainerManager,
    val username: String,
    val vaultId: Int,
) : SessionNavigationStrategy(navigator, userContainerManager) {
    override fun route(navController: NavController) {
        home(navController)
    }
}

/** The user signed in again to a vault mid-session: back to the screen before the login. */
class VaultSessionRefreshNavigationStrategy(
    navigator: SessionNavigator,
    userContainerManager: UserContainerManager,
    val username: String,
    val vaultId: Int,
    val vaults: List<VaultSession.Vault>,
) : SessionNavigationStrategy(navigator, userContainerManager) {
    override fun route(navController: NavController) {
        if (!navController.popBackStack(R.id.loginFragment, true)) home(navController)
    }
}

/** Follows the session's events: at the next Idle it routes by [strategy], or logs out when no vault is open. */
class SessionStateNavigationListener(
    @Suppress("UNUSED_PARAMETER") navigator: SessionNavigator, // the strategy navigates
    private val strategy: SessionNavigationStrategy,
    private val logout: suspend () -> Unit,
) {
    class Deps(val navigator: SessionNavigator, val userContainerManager: UserContainerManager)

    /** Listens in the open vault's scope, or the user's while no vault is open. */
    fun attach(vaultScope: NavGraphScope?, navigationState: Flow<SessionStateEvent>) {
        (vaultScope ?: strategy.userContainerManager.get()).launch(start = CoroutineStart.UNDISPATCHED) {
            navigationState.first { it is SessionStateEvent.Idle }
            if (!strategy.navigate()) logout()
        }
    }
}

package velmeria.vault.mobile.ui.main.vaultswitcher

import android.content.SharedPreferences
import android.net.ConnectivityManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.AuthRequest
import com.velmeria.vault.mobile.limited.R
import container.AppContainer
import errors.ErrorResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import remote.RemoteService
import remote.call
import userinfo.UserInfo
import vaultsession.VaultSession
import vaultstore.VaultRepository
import velmeria.vault.mobile.ui.main.listener.session.ExistingUserSessionNavigationStrategy
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.coredataapi.vault.VaultInfo
import velmeria.vault.mobile.coredataapi.vault.VaultSortingStrategy
import velmeria.vault.mobile.session.UserSessionManager

/** A row of the vault switcher. */
data class VaultSwitcherItem(val vault: VaultInfo, val isActive: Boolean, val isPushEnabled: Boolean)

/** The drawer's vault switcher: the signed-in user's vaults in the chosen order, and what the drawer does with them. */
abstract class VaultSwitcherViewModel : ViewModel() {
    abstract fun getVaults(): LiveData<List<VaultSwitcherItem>>
    abstract fun getCount(): LiveData<Int?>
    abstract fun getSortingStrategy(): LiveData<VaultSortingStrategy>
    abstract fun setSortingStrategy(strategy: VaultSortingStrategy)
    abstract fun logout()

    /** Opens [vault] on the server and makes it the open vault; fails with the server's reason. */
    abstract suspend fun switchVault(vault: VaultInfo): Response<ErrorResult, VaultSession>
    abstract fun setNotificationEnabled(vaultId: Int, isEnabled: Boolean)
}

class VaultSwitcherViewModelImpl(
    private val vaultRepository: VaultRepository,
    private val sessionManager: UserSessionManager,
    private val appContainer: AppContainer,
    preferences: SharedPreferences,
    networkMonitor: ConnectivityManager,
    private val dispatchers: Dispatchers,
) : VaultSwitcherViewModel() {
    private val vaults = MutableLiveData<List<VaultSwitcherItem>>()
    private val count = MutableLiveData<Int?>()
    private val strategy = MutableLiveData(
        preferences.getString(appContainer.application.getString(R.string.pref_vault_switcher_filter_key_sort), null)
            ?.let(VaultSortingStrategy::valueOf) ?: VaultSortingStrategy.LastLoginTimeFirst
    )
    private var all = emptyList<VaultInfo>()
    private var push = emptyMap<Int, Boolean>()

    init {
        // The list follows the signed-in user.
        appContainer.sessionState.onEach { load() }.launchIn(viewModelScope)
    }

    private val sessionId get() = appContainer.userSession?.navGraphScope?.session?.vault?.sessionId

    private suspend fun load() {
        val username = appContainer.userSession?.username
        all = withContext(dispatchers.IO) { username?.let(vaultRepository::vaults).orEmpty() }
        push = sessionId?.let { call { appContainer.remoteService.push(it) }.getOrNull() }.orEmpty()
        show()
    }

    private fun show() {
        val active = appContainer.userSession?.navGraphScope?.vaultId
        vaults.value = all.sortedWith(strategy.value!!.comparator).map { VaultSwitcherItem(it, it.id == active, push[it.id] ?: true) }
        count.value = all.size
    }

    override fun getVaults(): LiveData<List<VaultSwitcherItem>> = vaults
    override fun getCount(): LiveData<Int?> = count
    override fun getSortingStrategy(): LiveData<VaultSortingStrategy> = strategy

    override fun setSortingStrategy(strategy: VaultSortingStrategy) {
        this.strategy.value = strategy
        show()
    }

    override fun logout() {
        appContainer.launch { sessionManager.logout() }
    }

    /** A new session for [vault], asked with the open vault's session; it becomes the open one, also at the next start. */
    override suspend fun switchVault(vault: VaultInfo): Response<ErrorResult, VaultSession> {
        val user = appContainer.userContainerManager.get()
        val key = user.getVaultContainer(vault.id)?.session?.vault?.key.orEmpty()
        return call { appContainer.remoteService.session(AuthRequest(user.username, sessionId.orEmpty(), key, vault.id)) }
            .onSuccessSuspend {
                // With no vault open, saving the session opens its vault, and keeps it for the next start.
                user.setActiveSession(null)
                user.sessionService().save(UserInfo(user.userId, user.username), it)
                load()
                // The newly opened vault's home, in place of the screens of the vault before.
                appContainer.launch {
                    ExistingUserSessionNavigationStrategy(appContainer.sessionNavigator, appContainer.userContainerManager, user.username, it.vault.id).navigate()
                }
            }
    }

    override fun setNotificationEnabled(vaultId: Int, isEnabled: Boolean) {
        viewModelScope.launch {
            call { appContainer.remoteService.setPush(sessionId.orEmpty(), RemoteService.PushRequest(vaultId, isEnabled)) }
                .onSuccess { push = it; show() }
        }
    }
}

/*
 * Handles notification intents that point to a vault item. It reads the vault, notification and
 * user ids from the intent extras and checks them against the current session. It then fetches the
 * notified item and hands it to the registered navigation listeners. When the target vault differs
 * from the current one, it first fetches that vault's session status and waits for the navigator
 * to go idle. Only one navigation job is tracked: a new intent cancels the previous one, and a
 * LoggedOut session state cancels it too.
 */
package velmeria.vault.mobile.navigation.intentreceivers

import android.content.Context
import android.content.Intent

import androidx.fragment.app.FragmentActivity

import apierrors.NoAccessError

import com.velmeria.vault.mobile.limited.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

import velmeria.vault.mobile.common.Response
import notificationdata.NotificationAdditionalInfo
import velmeria.vault.mobile.navigation.NavigationUiManager
import velmeria.vault.mobile.navigation.VaultTabUiManager
import velmeria.vault.mobile.session.state.SessionState
import velmeria.vault.mobile.ui.error.showSnackbarError
import velmeria.vault.mobile.ui.view.AlertDialogs
import velmeria.vault.mobile.ui.view.DialogButton

import container.AppContainer
import container.NavGraphScope

import identity.ReceiverIdentity

import errors.ErrorResult

import items.ItemResult

class NotificationIntentReceiver (
    private val appContainer: AppContainer,
    private val navigationUiManager: NavigationUiManager,
    private val coroutineScope: CoroutineScope,
    context: Context
) : VaultIntentReceiver(appContainer.sessionState, coroutineScope, context) {

    /**
     * Cancels and clears the receiver's navigation job when the session state becomes LoggedOut;
     * every other state is ignored.
     */
    private class SessionStateCollector(
        private val receiver: NotificationIntentReceiver
    ) : FlowCollector<SessionState> {
        override suspend fun emit(value: SessionState) {
            when (value) {
                is SessionState.LoggedOut -> {
                    receiver.job?.cancel()
                    receiver.job = null
                }
                else -> {}
            }
        }
    }

    /**
     * The in-flight navigation for the latest notification; it is replaced on each accepted intent
     * and reset to null when it finishes.
     */
    private var job: Job? = null

    /**
     * Receives the fetched item once a notification resolves; each registered listener is called
     * in registration order.
     */
    interface NavigationListener {
        fun onNotificationNavigate(
            appContainer: AppContainer,
            navGraphScope: NavGraphScope,
            item: ItemResult,
            navigationUiManager: NavigationUiManager,
            coroutineScope: CoroutineScope,
            context: Context
        )
    }

    /** Opens what a notification's additional info points to. */
    interface AdditionalInfoHandler {
        fun handle(
            appContainer: AppContainer,
            vaultContainer: NavGraphScope,
            info: NotificationAdditionalInfo,
            uiManager: VaultTabUiManager,
            scope: CoroutineScope,
            context: Context,
        )
    }

    private val listeners = mutableListOf<NavigationListener>()

    init {
        // A tapped notification opens what its item points to.
        listeners += AdditionalInfoNavigationListener()
        // Collection runs for as long as coroutineScope lives, so a logout at any time can cancel
        // a pending navigation.
        coroutineScope.launch {
            appContainer.sessionState.collect(SessionStateCollector(this@NotificationIntentReceiver))
        }
    }

    override val uri: String
        get() = taskDetailUri

    override val identity: ReceiverIdentity = NotificationReceiverIdentity()

    /**
     * A missing "vault_id" extra gives Target.None; "12" gives Target.Vault(12).
     */
    override fun parseTarget(intent: Intent): Target {
        return intent.getStringExtra("vault_id")
            ?.let(String::toInt)
            ?.let { vaultId ->
                Target.Vault(vaultId)
            } ?: Target.None
    }

    override fun onVaultReceive(intent: Intent, context: Context) {
        // All three extras are required; if any one is missing, the intent does nothing.
        val targetVaultId = intent.getStringExtra("vault_id")?.toInt() ?: return
        val notificationId = intent.getStringExtra("push_notification_id")?.toLong() ?: return
        val userIdHomeDomain = intent.getStringExtra("user_id_home_domain")?.toInt() ?: return

        // The user check applies only when both a session and its userId exist; otherwise the
        // intent proceeds. For example, userId 5 with user_id_home_domain 7 returns early.
        val userSession = appContainer.userSession
        if (userSession != null) {
            val userId = userSession.userId
            if (userId != null) {
                if (userId.toInt() != userIdHomeDomain) {
                    // No-op if userId does not match userIdHomeDomain
                    return
                }
            }
        }

        val targetVaultContainer = appContainer.userSession?.getVaultContainer(targetVaultId)
        // Any exception while reading serverInfo is treated the same as having no server info.
        val serverInfo = try {
            appContainer.services.serverInfo
        } catch(error: Exception) {
            null
        }

        // Nothing navigates without both a vault container and server info. The no-access dialog
        // appears only when the session state is NoAccess; otherwise the intent is silently
        // dropped.
        if (targetVaultContainer == null || serverInfo == null) {
            if (appContainer.sessionState.value is SessionState.NoAccess) {
                showNoAccessDialog(context)
            }
            return
        }

        val curVaultID = serverInfo.currentVaultId

        // Cancelling first means an older notification can never navigate after a newer one.
        job?.cancel()
        job = coroutineScope.launch {
            // The nested scope waits for any child coroutines launched through the listeners, so
            // job is reset only after all of that work completes.
            coroutineScope {
                if (curVaultID == targetVaultId) {
                    retrieveAdditionalInfoAndNavigateTo(
                        vaultContainer = targetVaultContainer,
                        notificationId = notificationId,
                        context = context,
                        coroutineScope = this@coroutineScope
                    )
                } else {
                    // The target vault differs from the current one. On success, the code waits
                    // for the navigator to go idle and then fetches the item. On error, the
                    // no-access dialog is shown.
                    appContainer.services.sessionService.fetchSessionStatus(targetVaultId)
                        .onSuccess {
                            navigationUiManager.navigator().awaitIdle()
                            retrieveAdditionalInfoAndNavigateTo(
                                vaultContainer = targetVaultContainer,
                                notificationId = notificationId,
                                context = context,
                                coroutineScope = this@coroutineScope
                            )
                        }
                        .onError {
                            showNoAccessDialog(context)
                        }
                }
            }
            job = null
        }
    }

    /**
     * Fetches the item by notification id. A NoAccessError failure shows the no-access dialog.
     * Other errors show a snackbar, but only when context is a FragmentActivity. On success, an
     * item with an id is stored and passed to each listener; an item without an id is skipped. The
     * fetch response is returned unchanged.
     */
    private suspend fun retrieveAdditionalInfoAndNavigateTo(vaultContainer: NavGraphScope, notificationId: Long, context: Context, coroutineScope: CoroutineScope): Response<ErrorResult, *> {
        val itemResult = with(vaultContainer.itemRequest) {
            fetchItem(notificationId)
                .onError {
                    if (it == ErrorResult.Api.Failure(NoAccessError)) {
                        showNoAccessDialog(context = context)
                    } else {
                        (context as? FragmentActivity)?.showSnackbarError(null, it)
                    }
                }
                .onSuccess { item ->
                    item.id?.let { id ->
                        store(ids = listOf(id.toLong()))
                        listeners.forEach { l ->
                            l.onNotificationNavigate(appContainer, vaultContainer, item, navigationUiManager, coroutineScope, context)
                        }
                    }
                }
        }

        return itemResult
    }

    /**
     * A dialog with a single OK button whose listener is NotificationDialogListener.NOTIFICATION.
     */
    fun showNoAccessDialog(context: Context) {
        AlertDialogs.show(context = context,
            title = context.getString(R.string.no_access_title),
            message = context.getString(R.string.no_access_notification_vault_message),
            DialogButton(text = context.getString(R.string.button_ok),
                listener = NotificationDialogListener.NOTIFICATION))
    }

    companion object {
        /**
         * Returned as this receiver's uri.
         */
        const val taskDetailUri = "veevanotification://taskDetail"
    }
}

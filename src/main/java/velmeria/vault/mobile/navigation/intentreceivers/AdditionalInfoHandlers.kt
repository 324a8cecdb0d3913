/*
 * Routes a tapped push notification to a screen. AdditionalInfoNavigationListener fetches the
 * item's additional info in the vault container and picks a handler by its kind. Task info goes to
 * TaskNotificationAdditionalInfoHandler, and any other kind goes to
 * NotificationTabDocAdditionalInfoHandler. The task handler syncs the task list before opening the
 * task detail graph. The document base handler fetches the document version from the server, wraps
 * it as a list item, and leaves opening it to its subclass.
 */
package velmeria.vault.mobile.navigation.intentreceivers

import android.content.Context
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import com.velmeria.vault.mobile.limited.R
import container.AppContainer
import container.NavGraphScope
import documentlist.DocumentListItem
import items.ItemResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import notificationdata.NotificationAdditionalInfo
import remote.call
import velmeria.vault.mobile.common.document.DocumentVersionId
import velmeria.vault.mobile.navigation.NavigationUiManager
import velmeria.vault.mobile.navigation.VaultTabUiManager
import velmeria.vault.mobile.ui.notification.handler.NotificationTabDocAdditionalInfoHandler
import velmeria.vault.mobile.ui.view.AlertDialogs
import velmeria.vault.mobile.ui.view.DialogButton
import velmeria.vault.mobile.util.navigateSafe

/** A task's notification opens the task's detail, once the tasks kept on the device are the server's. */
class TaskNotificationAdditionalInfoHandler : NotificationIntentReceiver.AdditionalInfoHandler {
    override fun handle(
        appContainer: AppContainer, vaultContainer: NavGraphScope, info: NotificationAdditionalInfo,
        uiManager: VaultTabUiManager, scope: CoroutineScope, context: Context,
    ) {
        // The sync finishes before navigation starts, so the detail opens after the device's tasks
        // have been synced with the server.
        scope.launch {
            vaultContainer.workflowTaskRepository().syncTaskList()
            // Precondition: info must be NotificationAdditionalInfo.Task. Any other kind throws
            // ClassCastException inside the launched coroutine. The id reaches the graph as the
            // argument "taskId".
            uiManager.navController.navigateSafe(R.id.task_detail_graph, bundleOf("taskId" to (info as NotificationAdditionalInfo.Task).taskId))
        }
    }
}

/** A document's notification: the document is loaded from the server, then its subclass opens it (null: not found). */
abstract class BaseDocNotificationAdditionalInfoHandler : NotificationIntentReceiver.AdditionalInfoHandler {
    override fun handle(
        appContainer: AppContainer, vaultContainer: NavGraphScope, info: NotificationAdditionalInfo,
        uiManager: VaultTabUiManager, scope: CoroutineScope, context: Context,
    ) {
        // The cast and the parse run before launch, on the caller's thread, so info of the wrong
        // kind throws from handle itself.
        val versionId = DocumentVersionId.parse((info as NotificationAdditionalInfo.Document).documentVersionId)
        scope.launch {
            // getOrNull turns a failed fetch into null, so the subclass receives a null document
            // rather than an error.
            val document = call {
                appContainer.remoteService.documentVersion(vaultContainer.session.vault.sessionId, vaultContainer.vaultId, versionId.documentId, versionId.major, versionId.minor)
            }.getOrNull()?.let { DocumentListItem(it.mimeType, false, it.isBinder, false, versionId, it) }
            // Runs inside the coroutine, only after the fetch has finished.
            handleDocumentNavigation(document, uiManager.navController, uiManager, context, scope)
        }
    }

    /**
     * Subclasses open the document or, when it is null, can tell the user through showAlert.
     */
    abstract fun handleDocumentNavigation(
        document: DocumentListItem<*>?, navController: NavController, vaultTabUiManager: VaultTabUiManager, context: Context, coroutineScope: CoroutineScope,
    )

    /**
     * Shows a dialog with a single OK button whose listener is
     * NotificationDialogListener.NOTIFICATION.
     */
    fun showAlert(title: String, message: String, context: Context) =
        AlertDialogs.show(context, title, message, DialogButton(context.getString(R.string.button_ok), NotificationDialogListener.NOTIFICATION))
}

/** A tapped push notification: what its item points to opens, through the handler of its kind. */
class AdditionalInfoNavigationListener : NotificationIntentReceiver.NavigationListener {
    override fun onNotificationNavigate(
        appContainer: AppContainer, navGraphScope: NavGraphScope, item: ItemResult, navigationUiManager: NavigationUiManager,
        coroutineScope: CoroutineScope, context: Context,
    ) {
        coroutineScope.launch {
            // item.id must be non-null, or !! throws inside the coroutine. When the fetch fails,
            // onSuccess is skipped and nothing opens.
            navGraphScope.itemRequest.fetchById(item.id!!.toLong()).onSuccess { info ->
                val handler = if (info is NotificationAdditionalInfo.Task) TaskNotificationAdditionalInfoHandler() else NotificationTabDocAdditionalInfoHandler()
                handler.handle(appContainer, navGraphScope, info, navigationUiManager.getVaultTabUiManager(), coroutineScope, context)
            }
        }
    }
}

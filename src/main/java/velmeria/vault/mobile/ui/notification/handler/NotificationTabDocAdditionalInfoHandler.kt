/*
 * Decides what happens when a document notification is opened from the notification tab. A missing
 * document shows a not-found alert. A binder shows an alert saying binders are not supported. Any
 * other document opens the document navigation graph inside a coroutine on the given scope, with
 * its version id and placeholder flag as arguments.
 */
package velmeria.vault.mobile.ui.notification.handler

import android.content.Context
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import com.velmeria.vault.mobile.limited.R
import documentlist.DocumentListItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import velmeria.vault.mobile.navigation.VaultTabUiManager
import velmeria.vault.mobile.navigation.intentreceivers.BaseDocNotificationAdditionalInfoHandler
import velmeria.vault.mobile.util.navigate

class NotificationTabDocAdditionalInfoHandler : BaseDocNotificationAdditionalInfoHandler() {

    override fun handleDocumentNavigation(
        document: DocumentListItem<*>?,
        navController: NavController,
        vaultTabUiManager: VaultTabUiManager,
        context: Context,
        coroutineScope: CoroutineScope
    ) {
        if (document != null) {
            // Binders never reach navigation; the user only sees the alert.
            if (document.isBinder) {
                showAlert(
                    title = "",
                    message = context.getString(R.string.binder_unsupported),
                    context = context
                )
            } else {
                // Navigation runs in the caller's scope, so it stops if that scope is cancelled
                // first.
                coroutineScope.launch {
                    navigate(
                        navController,
                        R.id.document_graph,
                        bundleOf(
                            Pair("documentVersionId", document.versionId.toString()),
                            Pair("isPlaceholder", document.isPlaceholder)
                        )
                    )
                }
            }
        } else {
            // A null document means the lookup found nothing, so the user is shown the not-found
            // title and message.
            showAlert(
                title = context.getString(R.string.document_not_found_title),
                message = context.getString(R.string.document_not_found_message),
                context = context
            )
        }
    }
}

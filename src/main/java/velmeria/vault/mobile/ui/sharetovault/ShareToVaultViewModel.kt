package velmeria.vault.mobile.ui.sharetovault

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.work.WorkInfo
import androidx.work.WorkRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import vaultsession.VaultSession
import velmeria.vault.mobile.ui.sharetovault.actionsheet.ActionSheetViewState
import velmeria.vault.mobile.ui.sharetovault.actionsheet.SharedFileInfoItem
import velmeria.vault.mobile.ui.sharetovault.actionsheet.ShareToVaultUploadFailure
import velmeria.vault.mobile.ui.sharetovault.selectaction.SelectActionState
import velmeria.vault.mobile.ui.sharetovault.selectaction.ShareAction

/** The model of the share-to-vault screens (the action sheet and its action picker). */
interface ShareToVaultViewModel {
    val state: StateFlow<ShareToVaultState>
    val viewState: LiveData<ShareToVaultState>
    val effects: Flow<ShareToVaultEffect>

    /** Takes what the user or the upload's work tells the model. */
    fun siteManager(event: ShareToVaultViewState)
}

/** The shared files, the vault and action they go to, and their upload while it runs. */
data class ShareToVaultState(
    val files: ActionSheetViewState = ActionSheetViewState.Loading,
    val vault: VaultSession.Vault? = null,
    val actionListState: SelectActionState = SelectActionState.Loading,
    val upload: WorkRequest? = null,
) {
    val fileList get() = (files as? ActionSheetViewState.FileListLoaded)?.files.orEmpty()
    val selectedAction get() = (actionListState as? SelectActionState.Loaded)?.actions?.firstOrNull { it.checked }

    /** One to [MAX_FILES] files, each readable and not too large, an action chosen, and no upload running. */
    val canSubmit get() = fileList.size in 1..MAX_FILES && fileList.all { it.status == SharedFileInfoItem.FileStatus.Idle } &&
        selectedAction != null && upload == null

    companion object {
        const val MAX_FILES = 5
    }
}

/** What the user and the upload's work tell the model. */
sealed interface ShareToVaultViewState {
    /** Removes the file. */
    data class ItemClick(val uri: Uri) : ShareToVaultViewState
    data class VaultSelected(val vaultId: Int) : ShareToVaultViewState
    data class ActionSelected(val action: ShareAction) : ShareToVaultViewState
    data class WorkChanged(val info: WorkInfo?) : ShareToVaultViewState
    object Close : ShareToVaultViewState
    object OpenVault : ShareToVaultViewState
    object OpenAction : ShareToVaultViewState
    object Submit : ShareToVaultViewState
    object CancelConfirmed : ShareToVaultViewState
}

/** What the share-to-vault screens are asked to do once. */
interface ShareToVaultEffect {
    /** For the action picker: an action is chosen. */
    object ActionChosen : ShareToVaultEffect
}

/** What the action sheet is asked to do once. */
sealed interface ShareToVaultActionSheetEffect : ShareToVaultEffect {
    data class StartUpload(val uris: List<Uri>, val workRequest: WorkRequest) : ShareToVaultActionSheetEffect
    data class CancelUpload(val workRequest: WorkRequest) : ShareToVaultActionSheetEffect
    data class ShowUploadFailure(val type: ShareToVaultUploadFailure.Type) : ShareToVaultActionSheetEffect
    data class OpenVaultSelector(val vaultId: Int) : ShareToVaultActionSheetEffect
    object Finish : ShareToVaultActionSheetEffect
    object TooManyFiles : ShareToVaultActionSheetEffect
    object OpenSelectAction : ShareToVaultActionSheetEffect
    object ConfirmCancelUpload : ShareToVaultActionSheetEffect
}

/*
 * Drives the share-to-vault action sheet and its action picker from one MutableStateFlow, and
 * sends one-time effects through a buffered channel. On creation it reads the shared files on the
 * IO dispatcher. If the current session has a vault, it also selects that vault and loads its
 * share actions. siteManager turns each event into a state change or an effect; while an upload is
 * set in state, events that would change the files or the vault are ignored. Work updates return
 * as WorkChanged: success finishes, while failure keeps only the refused files, marked with a
 * status, and clears the upload.
 */
package velmeria.vault.mobile.ui.sharetovault

import android.content.Intent
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import remote.RemoteService
import remote.call
import usercontainer.UserContainerManager
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultActionSheetEffect.*
import velmeria.vault.mobile.ui.sharetovault.ShareToVaultViewState.*
import velmeria.vault.mobile.ui.sharetovault.actionsheet.ActionSheetViewState.FileListLoaded
import velmeria.vault.mobile.ui.sharetovault.actionsheet.SharedFileInfoItem
import velmeria.vault.mobile.ui.sharetovault.actionsheet.ShareToVaultUploadFailure
import velmeria.vault.mobile.ui.sharetovault.selectaction.SelectActionState

/**
 * Reads the files of the "sharedData" Intent, starts on the open vault with its first share action,
 * and uploads the files there with the chosen action; a failed upload leaves only the refused files.
 */
class ShareToVaultViewModelImpl(
    handle: SavedStateHandle,
    private val remote: RemoteService,
    private val reader: SharedFileReader,
    private val scheduler: UploadScheduler,
    private val sessions: UserContainerManager,
    dispatchers: Dispatchers,
) : ViewModel(), ShareToVaultViewModel {
    /**
     * state is the single source of truth; viewState mirrors it as LiveData.
     */
    override val state = MutableStateFlow(ShareToVaultState())
    override val viewState = state.asLiveData()
    /**
     * BUFFERED lets effects sent before a collector starts wait in the channel, and receiveAsFlow
     * hands each effect to only one collector.
     */
    private val effectChannel = Channel<ShareToVaultEffect>(Channel.BUFFERED)
    override val effects = effectChannel.receiveAsFlow()

    init {
        val intent = handle.get<Intent>("sharedData")
        viewModelScope.launch {
            val files = withContext(dispatchers.IO) { reader.read(intent) }
            state.update { it.copy(files = FileListLoaded(files)) }
            // The files are stored even when there are too many, and the effect only warns. For
            // example, 7 files send TooManyFiles, and canSubmit stays false until two are removed.
            if (files.size > ShareToVaultState.MAX_FILES) send(TooManyFiles)
        }
        // Runs at construction alongside the read. With no current session, no navGraphScope or no
        // vaultId, no vault is chosen.
        sessions.current()?.navGraphScope?.vaultId?.let(::selectVault)
    }

    override fun siteManager(event: ShareToVaultViewState) {
        val now = state.value
        // idle is read once from the state at event time, so every branch below judges the same
        // snapshot.
        val idle = now.upload == null
        when (event) {
            is ItemClick -> if (idle) state.update { it.copy(files = FileListLoaded(it.fileList.filter { file -> file.uri != event.uri })) }
            is VaultSelected -> if (idle) selectVault(event.vaultId)
            is ActionSelected -> {
                // selectedActions requires the action list to be Loaded; OpenAction only opens the
                // picker when it is.
                state.update { it.copy(actionListState = SelectActionState.Loaded(it.selectedActions(event.action.id))) }
                send(ShareToVaultEffect.ActionChosen)
            }
            is WorkChanged -> onWork(event.info)
            // Closing during an upload first asks for confirmation; CancelConfirmed then cancels
            // and finishes.
            Close -> send(if (idle) Finish else ConfirmCancelUpload)
            OpenVault -> if (idle) now.vault?.let { send(OpenVaultSelector(it.id)) }
            OpenAction -> if (idle && now.actionListState is SelectActionState.Loaded) send(OpenSelectAction)
            Submit -> if (now.canSubmit) {
                // canSubmit needs a chosen action, and actions only load after selectVault has set
                // a vault, so both non-null assertions hold here.
                val request = scheduler.request(now.vault!!.id, now.selectedAction!!.id, now.fileList)
                // Setting upload before sending StartUpload makes a second Submit fail canSubmit,
                // so the work is requested once.
                state.update { it.copy(upload = request) }
                send(StartUpload(now.fileList.map { it.uri }, request))
            }
            // Without a running upload this does nothing. With one, cancel is sent before Finish.
            CancelConfirmed -> now.upload?.let {
                send(CancelUpload(it))
                send(Finish)
            }
        }
    }

    /**
     * Each action is marked checked only if its id equals the tapped one, and all others are
     * unchecked.
     */
    private fun ShareToVaultState.selectedActions(id: String) =
        (actionListState as SelectActionState.Loaded).actions.map { it.copy(checked = it.id == id) }

    /** The vault's share actions, the first one chosen; a vault the user has no session in is not taken. */
    private fun selectVault(vaultId: Int) {
        val vault = sessions.current()?.getVaultContainer(vaultId)?.session?.vault ?: return
        // Loading is set at once, so the previous vault's actions can't be chosen or submitted
        // while the new ones load.
        state.update { it.copy(vault = vault, actionListState = SelectActionState.Loading) }
        viewModelScope.launch {
            // When the call gives no list, the state stays Loading, which keeps OpenAction and
            // Submit blocked.
            val actions = call { remote.shareActions(vault.sessionId, vault.id) }.getOrNull() ?: return@launch
            val loaded = SelectActionState.Loaded(actions.mapIndexed { i, action -> action.copy(checked = i == 0) })
            // A late answer for a vault no longer selected is dropped. Otherwise the first action
            // starts checked.
            state.update { if (it.vault == vault) it.copy(actionListState = loaded) else it }
        }
    }

    private fun onWork(info: WorkInfo?) {
        // Any other state, or a null info, changes nothing.
        when (info?.state) {
            WorkInfo.State.SUCCEEDED -> send(Finish)
            WorkInfo.State.FAILED -> {
                // Without a FAILURE entry, every current file is treated as refused with Unknown.
                val failure = info.outputData.getString(ShareToVaultUploadWorker.FAILURE)
                    ?.let { Json.decodeFromString(ShareToVaultUploadFailure.serializer(), it) }
                    ?: ShareToVaultUploadFailure(ShareToVaultUploadFailure.Type.Unknown, state.value.fileList.map { "${it.uri}" })
                // One status applies to all refused files: TooLarge for TooLargeErr, and ActionErr
                // for every other type.
                val status = if (failure.type == ShareToVaultUploadFailure.Type.TooLargeErr) SharedFileInfoItem.FileStatus.TooLarge
                else SharedFileInfoItem.FileStatus.ActionErr
                // Files are matched by URI string, the form the worker stored. Sent files drop
                // out, so a retry sends only the rest, and clearing upload unlocks the sheet.
                state.update { s ->
                    s.copy(upload = null, files = FileListLoaded(s.fileList.filter { "${it.uri}" in failure.errorItems }.map { it.copy(status = status) }))
                }
                send(ShowUploadFailure(failure.type))
            }
            else -> Unit
        }
    }

    private fun send(effect: ShareToVaultEffect) {
        // trySend does not suspend, so send can be called from non-suspending code such as
        // siteManager.
        effectChannel.trySend(effect)
    }

    companion object {
        fun create(
            handle: SavedStateHandle, remote: RemoteService, reader: SharedFileReader, scheduler: UploadScheduler,
            sessions: UserContainerManager, dispatchers: Dispatchers,
        ) = ShareToVaultViewModelImpl(handle, remote, reader, scheduler, sessions, dispatchers)
    }
}

/*
 * Holds one workflow task for the detail and completion screens and turns their TaskEvent
 * dispatches into state and one-shot effects. Each dispatch runs handle in its own coroutine on
 * viewModelScope. The detail screen reads TaskDetailState through uiState, the completion screen
 * reads the CompletionForm LiveData, and both collect the shared effects channel. load fetches the
 * task and its allowed action names, and render derives the screen state from that task, the
 * included document ids and a per-id document cache. The completion side loads the complete
 * action's detail once, edits the form through update, and submit sends the verdict, its filtered
 * values, the included documents and any token.
 */
package velmeria.vault.mobile.ui.workflowtask.completion

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmeria.vault.mobile.limited.R
import container.NavGraphScope
import errors.ErrorResult
import event.TaskEvent
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import remote.call
import taskcompletion.TaskCompletion
import velmeria.vault.mobile.common.document.DocumentVersionId
import velmeria.vault.mobile.common.flatMapSuspend
import velmeria.vault.mobile.common.workflow.WorkflowTaskAction
import velmeria.vault.mobile.coredataapi.document.VaultDocument
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.coredataapi.workflow.completion.RUTaskData
import velmeria.vault.mobile.ui.workflowtask.completion.detail.DocumentItem
import velmeria.vault.mobile.ui.workflowtask.completion.detail.DocumentTaskTracker
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.CompletionForm
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskAvailable
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskCompletionEffect
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskCompletionEvent
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskCompletionScreen
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskContent
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskDetailEffect
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskDetailEvent
import velmeria.vault.mobile.ui.workflowtask.completion.mvi.TaskDetailState
import viewmodel.ViewModelContext

/** The task of task_detail_graph (argument taskId), shared by its detail and completion screens. */
class TaskCompletionViewModel(context: ViewModelContext, private val vault: NavGraphScope) : ViewModel() {
    /**
     * Throws while the view model is built if the graph was opened without a taskId argument.
     */
    private val taskId: String = checkNotNull(context.savedStateHandle["taskId"])
    private val repo = vault.workflowTaskRepository()
    private val biometrics = context.appComponent.biometricRepo
    private val state = MutableLiveData<TaskDetailState>(TaskDetailState.Loading)
    /**
     * With an unlimited buffer send never suspends; values wait here until a screen collects, and
     * each value goes to one collector only.
     */
    private val effectChannel = Channel<Any>(Channel.UNLIMITED)
    val effects: Flow<Any> = effectChannel.receiveAsFlow()
    val completion = MutableLiveData<CompletionForm>()

    private var task: WorkflowTask? = null
    /**
     * Names of the actions the server allows on the task, checked against ACCEPT, UNDO and
     * COMPLETE.
     */
    private var actions = emptySet<String>()
    /**
     * Each id is looked up at most once per view model; a failed lookup's fallback is cached too.
     */
    private val documents = mutableMapOf<DocumentVersionId, VaultDocument<*>>()

    /** The documents the verdict applies to, in order: the task's, less those the user removed. */
    private var included: List<DocumentVersionId>? = null

    fun uiState(): LiveData<TaskDetailState> = state

    fun dispatch(event: TaskEvent) {
        // Every event gets its own coroutine, so events that suspend on the network can
        // interleave.
        viewModelScope.launch { handle(event) }
    }

    private suspend fun handle(event: TaskEvent) {
        when (event) {
            is TaskCompletionEvent.ScreenShown -> if (event.screen == TaskCompletionScreen.TASK_DETAILS) load() else loadCompletion()
            TaskCompletionEvent.AcceptClicked -> act(ACCEPT, TaskDetailEffect.AcceptedToast)
            TaskCompletionEvent.UndoClicked -> act(UNDO, TaskDetailEffect.UndoAcceptedToast)
            TaskCompletionEvent.CompleteClicked -> effectChannel.send(TaskDetailEffect.NavigateToCompleteTask)
            TaskCompletionEvent.OpenInBrowserClicked ->
                effectChannel.send(TaskDetailEffect.OpenInBrowser(task?.url ?: "${vault.session.vault.url}/tasks/$taskId"))
            is TaskCompletionEvent.DocumentRemoved -> {
                // Does nothing while included is null, that is before the first render.
                included = included?.minus(event.document.document.versionId)
                render()
            }
            is TaskCompletionEvent.DocumentsMoved -> included = event.documents.map { it.document.versionId }
            is TaskDetailEvent.DocumentClicked -> open(event.document)
            is TaskCompletionEvent.VerdictChosen -> update { form ->
                if (form.verdict?.key == event.key) form
                else form.copy(verdict = form.detail.verdicts.firstOrNull { it.key == event.key }, values = emptyMap(), token = null)
            }
            is TaskCompletionEvent.ValueSaved -> update { it.copy(values = it.values + (event.key to event.value)) }
            is TaskCompletionEvent.Signed -> update { it.copy(token = event.token) }
            TaskCompletionEvent.Submit -> submit()
        }
    }

    /** The task and its actions from the server; a task the server no longer has is an error. */
    private suspend fun load() {
        // Loading shows only before the first task arrives; a reload after an action keeps the
        // current state until the result comes.
        if (task == null) state.value = TaskDetailState.Loading
        repo.syncWorkflowTask(taskId, false)
            .flatMapSuspend { synced -> repo.getTaskActions(taskId).map { synced to it } }
            .onSuccess { (synced, taskActions) ->
                task = synced
                actions = taskActions.map { it.name }.toSet()
                render()
            }
            .onError { effectChannel.send(TaskDetailEffect.ShowError(it)) }
    }

    private suspend fun render() {
        // Nothing to render until load has succeeded.
        val task = task ?: return
        val all = task.items.map { it.documentVersionId }
        // The first render sets included to all the task's documents in task order; later renders
        // keep the user's removals and order.
        val ids = included ?: all.also { included = it }
        if (task.isPending()) {
            // A pending task's documents are looked up only when the flow is collected, so this
            // state is set without waiting for the network.
            state.value = TaskAvailable(task, ACCEPT in actions, flow { emit(ids.map { DocumentItem.Document(document(it)) }) })
            return
        }
        // Looks up each document in turn through the cache, suspending on the first lookup of each
        // id.
        val rows = ids.map { document(it) }
        state.value = if (task.isReadAndUnderstood()) {
            val opened = repo.getRUTaskData(taskId).openedDocuments.documentVersionIds
            // Opened ids are stored as strings, so rows are matched by string form; for example 3
            // rows with 2 opened gives a tracker of 2, 1, 3, completion off and ruRequired true.
            val reviewed = rows.count { "${it.versionId}" in opened }
            TaskContent.RuTask(
                task, COMPLETE in actions && reviewed == rows.size,
                rows.map { DocumentItem.Document(it, reviewed = "${it.versionId}" in opened) },
                DocumentTaskTracker(reviewed, rows.size - reviewed, rows.size), reviewed < rows.size,
            )
        } else {
            // Completion needs at least one included document; rows are removable and draggable
            // only while more than one is included, and the tracker, kept only when the task has
            // several documents, counts removed ones first: 4 documents with 1 removed gives 1, 3,
            // 4.
            TaskContent.DocumentTask(
                task, COMPLETE in actions && ids.isNotEmpty(), UNDO in actions, !task.isNativeTask(),
                rows.map { DocumentItem.Document(it, removable = ids.size > 1) },
                (all - ids.toSet()).map { DocumentItem.Excluded(document(it)) },
                ids.size > 1, DocumentTaskTracker(all.size - ids.size, ids.size, all.size).takeIf { all.size > 1 },
            )
        }
    }

    /** Accepts the task or gives it back ([action]), then shows it again as the server has it. */
    private suspend fun act(action: String, toast: TaskDetailEffect) {
        // On success load replaces this state with the server's task; the error path sends only
        // ShowError and leaves this state as set.
        state.value = TaskContent.Submitting
        repo.performTaskAction(taskId, WorkflowTaskAction(action))
            .onSuccess {
                effectChannel.send(toast)
                load()
            }
            .onError { effectChannel.send(TaskDetailEffect.ShowError(it)) }
    }

    /** Opens [document]; a read-and-understood task counts it as reviewed. */
    private suspend fun open(document: VaultDocument<*>) {
        val id = "${document.versionId}"
        // Only read-and-understood tasks record opens; each id is saved once, and render then
        // refreshes the counts.
        if (task?.isReadAndUnderstood() == true) {
            val data = repo.getRUTaskData(taskId)
            if (id !in data.openedDocuments.documentVersionIds) {
                repo.saveRUTaskData(data.copy(openedDocuments = RUTaskData.OpenedDocuments(data.openedDocuments.documentVersionIds + id)))
                render()
            }
        }
        // The document opens in every case, after any record is saved.
        effectChannel.send(TaskDetailEffect.OpenDocument(document.versionId, document.isPlaceholder))
    }

    /** The task's document [id], looked up once on the server; one it cannot find shows its id. */
    private suspend fun document(id: DocumentVersionId): VaultDocument<*> = documents.getOrPut(id) {
        // A failed call falls back below to a document named by the id's string form; either
        // result is cached by getOrPut.
        call { vault.networkServiceFactory().documentVersion(vault.session.vault.sessionId, vault.vaultId, id.documentId, id.major, id.minor) }
            .map { VaultDocument<Any>(id, it.name, it.mimeType, it.isBinder, false, it.mimeType == null && !it.isBinder, true) }
            .getOrNull() ?: VaultDocument<Any>(id, "$id", null, false, false, false, true)
    }

    private suspend fun loadCompletion() {
        // Loaded once per view model, so coming back to the screen keeps the verdict, values and
        // token.
        if (completion.value != null) return
        // eSignatureConfig is told whether the stored biometric username equals the detail's
        // username, ignoring case.
        repo.requestTaskActionDetail(taskId, WorkflowTaskAction(COMPLETE))
            .onSuccess { completion.value = CompletionForm(it, it.eSignatureConfig(taskId, biometrics.storedUsername().equals(it.username, true))) }
            .onError { effectChannel.send(TaskCompletionEffect.ShowError(it)) }
    }

    private fun update(transform: (CompletionForm) -> CompletionForm) {
        // Does nothing until the form has loaded, since transform runs only on a present form.
        completion.value = completion.value?.let(transform)
    }

    /** Completes the task with the chosen verdict; the task list then drops it. */
    private suspend fun submit() {
        val form = completion.value ?: return
        // Without a verdict nothing is sent; the screen gets a no-verdict error instead.
        val verdict = form.verdict ?: return effectChannel.send(TaskCompletionEffect.ShowError(ErrorResult.Resource(R.string.task_completion_no_verdict)))
        // Only values under the verdict's comment keys or REASON are sent; for example values for
        // reason, c1 and x with comment key c1 send reason and c1.
        val keys = verdict.comments.keys + REASON
        // No ids are sent if no render has set included yet.
        val documents = included.orEmpty().map { "$it" }
        repo.completeTask(taskId, TaskCompletion(verdict.key, form.values.filterKeys { it in keys }, documents, form.token))
            .onSuccess {
                // An exception from the list refresh is caught and ignored, so Completed is still
                // sent.
                runCatching { repo.syncTaskList() }
                effectChannel.send(TaskCompletionEffect.Completed)
            }
            .onError { effectChannel.send(TaskCompletionEffect.ShowError(it)) }
    }

    companion object {
        const val ACCEPT = "accept"
        const val UNDO = "undo"
        const val COMPLETE = "complete"

        /** The key of a verdict's reason among its values. */
        const val REASON = "reason"
    }
}

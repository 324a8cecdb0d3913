package velmeria.vault.mobile.ui.workflowtask.completion.mvi

import config.ESignatureConfig
import errors.ErrorResult
import event.TaskEvent
import kotlinx.coroutines.flow.Flow
import velmeria.vault.mobile.common.document.DocumentVersionId
import velmeria.vault.mobile.coredataapi.document.VaultDocument
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.coredataapi.workflow.completion.TaskActionDetail
import velmeria.vault.mobile.ui.workflowtask.completion.detail.DocumentItem
import velmeria.vault.mobile.ui.workflowtask.completion.detail.DocumentTaskTracker
import verdict.Verdict

/** The task detail's state: loading, then the task's content. */
sealed interface TaskDetailState {
    data object Loading : TaskDetailState
}

sealed interface TaskContent : TaskDetailState {
    /** An accept or an undo on its way to the server. */
    data object Submitting : TaskContent

    /** A task the user holds; it may be completed when [enabled]. */
    sealed interface AcceptedTask : TaskContent {
        fun workflowTask(): WorkflowTask
        fun enabled(): Boolean
    }

    /** Read and understood: [tracker] counts the documents opened; [ruRequired] while some are not. */
    data class RuTask(
        val task: WorkflowTask,
        val canComplete: Boolean,
        val documents: List<DocumentItem.Document>,
        val tracker: DocumentTaskTracker,
        val ruRequired: Boolean,
    ) : AcceptedTask {
        override fun workflowTask() = task
        override fun enabled() = canComplete
    }

    /**
     * A task on documents: the [documents] its verdict applies to (removable, and in an order the
     * user drags when [attachDrag]), then the ones left out ([verdicts]); [canUndo] when accepted
     * from the tasks available to the user.
     */
    data class DocumentTask(
        val task: WorkflowTask,
        val canComplete: Boolean,
        val canUndo: Boolean,
        val isTaskLevel: Boolean,
        val documents: List<DocumentItem.Document>,
        val verdicts: List<DocumentItem>,
        val attachDrag: Boolean,
        val tracker: DocumentTaskTracker?,
    ) : AcceptedTask {
        override fun workflowTask() = task
        override fun enabled() = canComplete
    }
}

/** A task available to the user, who may accept it when [enabled]; its [documents] come as they are looked up. */
data class TaskAvailable(val workflowTask: WorkflowTask, val enabled: Boolean, val documents: Flow<List<DocumentItem>>) : TaskContent

enum class TaskCompletionScreen { TASK_DETAILS, TASK_COMPLETION }

sealed interface TaskCompletionEvent : TaskEvent {
    data class DocumentRemoved(val document: DocumentItem.Document) : TaskCompletionEvent

    /** The documents in the order the user dragged them to. */
    data class DocumentsMoved(val documents: List<DocumentItem.Document>) : TaskCompletionEvent
    data object CompleteClicked : TaskCompletionEvent
    data object AcceptClicked : TaskCompletionEvent
    data object UndoClicked : TaskCompletionEvent
    data object OpenInBrowserClicked : TaskCompletionEvent
    data class ScreenShown(val screen: TaskCompletionScreen) : TaskCompletionEvent
    data class VerdictChosen(val key: String) : TaskCompletionEvent

    /** The chosen verdict's reason or a comment, under its [key]. */
    data class ValueSaved(val key: String, val value: String) : TaskCompletionEvent
    data class Signed(val token: String) : TaskCompletionEvent
    data object Submit : TaskCompletionEvent
}

sealed interface TaskDetailEvent : TaskEvent {
    data class DocumentClicked(val document: VaultDocument<*>) : TaskDetailEvent
}

sealed interface TaskDetailEffect {
    data class ShowError(val error: ErrorResult?) : TaskDetailEffect
    data class OpenDocument(val documentVersionId: DocumentVersionId, val isPlaceholder: Boolean) : TaskDetailEffect
    data object NavigateToCompleteTask : TaskDetailEffect
    data object AcceptedToast : TaskDetailEffect
    data object UndoAcceptedToast : TaskDetailEffect
    data class OpenInBrowser(val url: String) : TaskDetailEffect
}

sealed interface TaskCompletionEffect {
    data object Completed : TaskCompletionEffect
    data class ShowError(val error: ErrorResult) : TaskCompletionEffect
}

/**
 * The completion screen's form: the complete action's [detail], how the user signs ([eSignature]),
 * the [verdict] chosen, its reason and comments by key ([values]) and the e-signature [token].
 */
data class CompletionForm(
    val detail: TaskActionDetail,
    val eSignature: ESignatureConfig,
    val verdict: Verdict? = null,
    val values: Map<String, String> = emptyMap(),
    val token: String? = null,
)

/*
 * Coordinates workflow tasks between a remote data source and a local store, each obtained from
 * its provider on every access. Reads of the task list, counts and single tasks come from the
 * local store, and single-task reads add item details from a remote item fetch. Syncs fetch
 * remotely and write successful results locally, while actions and completions go straight to the
 * remote side. The shared updatingState flag is set by a successful list update and controls
 * whether getSupportedTasksCount releases counts.
 */
package velmeria.vault.mobile.coredataimpl.workflow

import androidx.paging.PagingSource
import com.velmeria.vault.mobile.limited.R
import errors.ErrorResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.withContext
import taskcompletion.TaskCompletion
import taskfilter.FilterState
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.common.document.DocumentVersionId
import velmeria.vault.mobile.common.filter
import velmeria.vault.mobile.common.flatMapResponse
import velmeria.vault.mobile.common.mapResponse
import velmeria.vault.mobile.common.response.NoData
import velmeria.vault.mobile.common.util.Provider
import velmeria.vault.mobile.common.workflow.WorkflowTaskAction
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTaskRepo
import velmeria.vault.mobile.coredataapi.workflow.completion.RUTaskData
import velmeria.vault.mobile.coredataapi.workflow.completion.TaskActionDetail
import velmeria.vault.mobile.coredataapi.workflow.tasklist.TaskListSort
import velmeria.vault.mobile.coredbapi.workflow.WorkflowTaskLocalDataSource
import velmeria.vault.mobile.corenetworkapi.workflow.WorkflowTaskRemoteDataSource

/**
 * Repository responsible for workflow task operations.
 */
class WorkflowTaskRepoImpl(
    private val vaultScope: CoroutineScope,
    private val remoteDataSourceProvider: Provider<WorkflowTaskRemoteDataSource>,
    private val localDataSourceProvider: Provider<WorkflowTaskLocalDataSource>
) : WorkflowTaskRepo {

    /**
     * Starts false and is set to true by executeTaskListUpdate after a successful fetch; while it
     * is false, the gated count flow emits nothing.
     */
    private val updatingState = MutableStateFlow(false)

    /**
     * Resolved through the provider on every access rather than stored, so each call uses whatever
     * instance the provider returns at that moment.
     */
    private val taskLocalDataSource: WorkflowTaskLocalDataSource
        get() = localDataSourceProvider.get()

    private val taskRemoteDataSource: WorkflowTaskRemoteDataSource
        get() = remoteDataSourceProvider.get()

    override suspend fun getTaskActions(taskId: String): Response<ErrorResult, List<WorkflowTaskAction>> {
        return taskRemoteDataSource.getTaskActions(taskId)
    }

    override suspend fun getRUTaskData(taskId: String): RUTaskData {
        // Falls back to a record with no opened documents when nothing is stored, so callers
        // always get a value.
        return taskLocalDataSource.getRUTaskData(taskId)
            ?: RUTaskData(taskId, RUTaskData.OpenedDocuments())
    }

    override suspend fun saveRUTaskData(ruTaskData: RUTaskData) {
        taskLocalDataSource.saveRUTaskData(ruTaskData)
    }

    override suspend fun performTaskAction(taskId: String, taskAction: WorkflowTaskAction): Response<ErrorResult, NoData> {
        return taskRemoteDataSource.performTaskAction(taskId, taskAction)
    }

    override suspend fun completeTask(taskId: String, taskCompletion: TaskCompletion): Response<ErrorResult, NoData> {
        return taskRemoteDataSource.completeTask(taskId, taskCompletion)
    }

    override suspend fun countTasks(query: String, useOfflineFilter: Boolean): Int {
        return taskLocalDataSource.countTasks(query, useOfflineFilter)
    }

    override suspend fun updateTaskList() {
        // Runs the fetch-and-save with the vault scope's context elements, while the caller still
        // suspends until it finishes.
        withContext(vaultScope.coroutineContext) {
            executeTaskListUpdate()
        }
    }

    /**
     * Gets the supported tasks count from local data source.
     * When [withUpdatingState] is set, the count is only emitted while the task list is in 'Updating' status.
     */
    override fun getSupportedTasksCount(withUpdatingState: Boolean): Flow<Int> =
        if (withUpdatingState) {
            // combineTransform re-checks the latest pair whenever the count or the flag changes.
            // For example, a count of 5 with the flag false emits nothing, and once the flag turns
            // true that 5 is emitted.
            taskLocalDataSource.observeSupportedTasksCount().combineTransform(updatingState) { count, isTaskListUpdating ->
                if (isTaskListUpdating) {
                    emit(count)
                }
            }
        } else {
            taskLocalDataSource.observeSupportedTasksCount()
        }

    /**
     * Gets PagingSource for Tasks List from local data source based on selected listFilter and listSort chosen.
     */
    override fun getTasksPagingSource(taskQueryParams: FilterState, useOfflineFilter: Boolean): PagingSource<Int, WorkflowTask> {
        val listSort = taskQueryParams.listSort
        val listFilter = taskQueryParams.listFilter
        // The when covers all four sort options. Each option picks due-date or assigned-date
        // paging, and OldestFirst means ascending.
        return when (listSort) {
            TaskListSort.DueDateOldestFirst ->
                taskLocalDataSource.dueDateTasksPagingSource(listFilter.value, isAscending = true, useOfflineFilter)
            TaskListSort.DueDateNewestFirst -> taskLocalDataSource
                .dueDateTasksPagingSource(listFilter.value, isAscending = false, useOfflineFilter)
            TaskListSort.AssignedDateOldestFirst ->
                taskLocalDataSource.assignedDateTasksPagingSource(listFilter.value, isAscending = true, useOfflineFilter)
            TaskListSort.AssignedDateNewestFirst ->
                taskLocalDataSource.assignedDateTasksPagingSource(listFilter.value, isAscending = false, useOfflineFilter)
        }
    }

    override suspend fun getWorkflowTask(taskId: String): WorkflowTask? {
        // A local task that is present but unsupported yields null without contacting the remote
        // side. A null here also covers a local task whose item fetch failed, which then falls
        // through to the remote fetch.
        val task = getTaskAndItems(taskId)
        if (task != null) {
            return task.takeIf { isSupportedTask(it) }
        }
        // The remotely fetched task is saved and returned without the isSupportedTask check.
        return taskRemoteDataSource.fetchWorkflowTask(taskId, false)
            .onSuccess { newTask ->
                taskLocalDataSource.saveWorkflowTask(newTask, false)
            }
            .getOrNull()
    }

    override suspend fun syncTaskList() {
        // A failed fetch leaves the local list untouched and is not reported to the caller.
        taskRemoteDataSource.fetchTaskList()
            .onSuccess { tasks ->
                taskLocalDataSource.saveTaskList(tasks)
            }
    }

    override suspend fun requestTaskActionDetail(
        taskId: String,
        taskAction: WorkflowTaskAction
    ): Response<ErrorResult, TaskActionDetail> {
        val task = getTaskAndItems(taskId)
        // The locally found task, which may be null, is wrapped and run through mapResponse with
        // the not-found error before the remote detail fetch uses it.
        return Response.success(task).mapResponse {
            workflowNotFoundError(taskId)
        }.flatMapResponse { foundTask ->
            taskRemoteDataSource.fetchTaskActionDetail(taskId, taskAction, foundTask)
        }
    }

    override suspend fun getWorkflowTaskForDocument(documentVersionId: DocumentVersionId): WorkflowTask? {
        val tasks = taskLocalDataSource.getWorkflowTasksForDocument(documentVersionId)

        // Preference order is in progress, then assigned to me, then pending. The result is null
        // when nothing matches, including for an empty list.
        return tasks.firstOrNull { it.isInProgress() }
            ?: tasks.firstOrNull { it.isAssignedToMe() }
            ?: tasks.firstOrNull { it.isPending() }
    }

    override suspend fun syncWorkflowTask(taskId: String, skipItems: Boolean): Response<ErrorResult, WorkflowTask> {
        // A local copy is required; without one, the unexpected-response error is returned and the
        // remote side is never called.
        val oldTask = getTaskAndItems(taskId)
            ?: return Response.error(ErrorResult.Resource(R.string.error_unexpected_response))

        return taskRemoteDataSource.fetchWorkflowTask(taskId, skipItems)
            .filter(::isSupportedTask) {
                workflowNotFoundError(taskId)
            }
            .map { newTask ->
                if (skipItems) newTask.copy(items = oldTask.items) else newTask
            }.onSuccess { newTask ->
                // Keep the old items and their details when the fetch skipped them
                val taskToSave = newTask.takeIf { !skipItems }
                    ?: newTask.copy(
                        items = oldTask.items,
                        ownerName = oldTask.ownerName,
                        labels = oldTask.labels,
                        dueDateText = oldTask.dueDateText
                    )
                // skipItems is passed on to the local save together with the merged task.
                taskLocalDataSource.saveWorkflowTask(taskToSave, skipItems)
            }.onError {
                // Any failure, whether from the network or from the unsupported-task filter,
                // deletes the local copy of the task.
                taskLocalDataSource.removeTask(taskId)
            }.flatMapResponse {
                // The task is re-read locally, so the result carries the item details fetched by
                // getTaskAndItems rather than the raw remote task.
                getTaskAndItems(taskId)?.let(Response.Companion::success)
                    ?: Response.error(ErrorResult.Generic.Message("Not able to get items"))
            }
    }

    private suspend fun executeTaskListUpdate() {
        taskRemoteDataSource.fetchTaskList()
            .onSuccess { tasks ->
                // The updating state is set on success even if the fetched task list is empty.
                updatingState.value = true
                // Because the flag is set before the save, gated observers first receive the
                // current count and then the count after the new list is stored.
                taskLocalDataSource.saveTaskList(tasks)
            }
    }

    /**
     * The task id is embedded so that the message identifies which lookup failed.
     */
    private fun workflowNotFoundError(taskId: String): ErrorResult.Generic.Message =
        ErrorResult.Generic.Message("No workflow found for $taskId")

    /**
     * Check that the task has items OR is an envelope.
     */
    private fun isSupportedTask(task: WorkflowTask): Boolean =
        task.type == "envelope__sys" || task.hasItems()

    /**
     * Enhance a task with items. Will not apply anything to a task that does not have items.
     */
    private suspend fun WorkflowTask.getItemsAndUpdateTask(): WorkflowTask? {
        // A task without items is returned as is, with no remote call.
        if (!hasItems()) return this

        val ids = items.map { it.documentVersionId }
        // This is a second guard that skips the remote call when the list of ids is empty.
        if (ids.isEmpty()) return this

        // If fetchItems fails, getOrNull turns the whole task into null, and callers treat that
        // null the same as a missing task.
        return taskRemoteDataSource.fetchItems(ids).mapTo { documentItems ->
            val itemsById = documentItems.associateBy { it.id }
            // Items are matched by documentVersionId against the fetched item ids, and any item
            // without a match is kept unchanged.
            copy(items = items.map { item ->
                val documentItem = itemsById[item.documentVersionId]
                    ?: return@map item

                // Renditions are counted across the binders and documents, with null lists treated
                // as empty. For example, a binder with 2 renditions plus a document with 1 gives
                // 3.
                item.copy(
                    fileSize = documentItem.fileSize,
                    numberOfRenditions = (documentItem.binders.orEmpty() + documentItem.documents.orEmpty())
                        .flatMap { it.renditions.orEmpty() }.count()
                )
            })
        }.getOrNull()
    }

    /**
     * @return - A [WorkflowTask] from the local data source with its items.
     */
    private suspend fun getTaskAndItems(taskId: String): WorkflowTask? =
        taskLocalDataSource.getWorkflowTask(taskId)
            ?.getItemsAndUpdateTask()
}

/*
 * Declares the suspending operations the app uses on one vault's workflow tasks. Task actions,
 * completion and single-task sync return a Response holding either an ErrorResult or the data.
 * Reads return a task, a count, a flow or a Paging source. Updating and syncing the task list
 * return nothing to the caller.
 */
package velmeria.vault.mobile.coredataapi.workflow

import androidx.paging.PagingSource
import errors.ErrorResult
import kotlinx.coroutines.flow.Flow
import taskcompletion.TaskCompletion
import taskfilter.FilterState
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.common.document.DocumentVersionId
import velmeria.vault.mobile.common.response.NoData
import velmeria.vault.mobile.common.workflow.WorkflowTaskAction
import velmeria.vault.mobile.coredataapi.workflow.completion.RUTaskData
import velmeria.vault.mobile.coredataapi.workflow.completion.TaskActionDetail

/** The vault's workflow tasks: kept in the app's database, synced with the server. */
interface WorkflowTaskRepo {
    suspend fun getTaskActions(taskId: String): Response<ErrorResult, List<WorkflowTaskAction>>
    /**
     * Returns a non-null RUTaskData, while the local data source's getRUTaskData returns null when
     * nothing is stored.
     */
    suspend fun getRUTaskData(taskId: String): RUTaskData
    suspend fun saveRUTaskData(ruTaskData: RUTaskData)
    suspend fun performTaskAction(taskId: String, taskAction: WorkflowTaskAction): Response<ErrorResult, NoData>
    suspend fun completeTask(taskId: String, taskCompletion: TaskCompletion): Response<ErrorResult, NoData>
    /**
     * Same parameters as WorkflowTaskLocalDataSource.countTasks, which counts the tasks whose
     * title contains the query.
     */
    suspend fun countTasks(query: String, useOfflineFilter: Boolean): Int
    suspend fun updateTaskList()
    fun getSupportedTasksCount(withUpdatingState: Boolean): Flow<Int>
    /**
     * Takes a FilterState, while the local data source pages by a status string and an ascending
     * flag.
     */
    fun getTasksPagingSource(taskQueryParams: FilterState, useOfflineFilter: Boolean): PagingSource<Int, WorkflowTask>
    suspend fun getWorkflowTask(taskId: String): WorkflowTask?
    suspend fun syncTaskList()
    /**
     * Takes only the task id, while WorkflowTaskRemoteDataSource.fetchTaskActionDetail also takes
     * the WorkflowTask.
     */
    suspend fun requestTaskActionDetail(taskId: String, taskAction: WorkflowTaskAction): Response<ErrorResult, TaskActionDetail>
    suspend fun getWorkflowTaskForDocument(documentVersionId: DocumentVersionId): WorkflowTask?
    suspend fun syncWorkflowTask(taskId: String, skipItems: Boolean): Response<ErrorResult, WorkflowTask>
}

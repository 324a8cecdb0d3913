package velmeria.vault.mobile.coredbapi.workflow

import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow
import velmeria.vault.mobile.common.document.DocumentVersionId
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.coredataapi.workflow.completion.RUTaskData

/**
 * The vault's tasks in the app's database. A task is supported when it is an envelope or has items;
 * the offline filter keeps only those. [filterValue] is a status, "" for any.
 */
interface WorkflowTaskLocalDataSource {
    suspend fun getWorkflowTask(taskId: String): WorkflowTask?
    suspend fun getWorkflowTasksForDocument(documentVersionId: DocumentVersionId): List<WorkflowTask>
    suspend fun saveWorkflowTask(task: WorkflowTask, skipItems: Boolean)
    suspend fun saveTaskList(tasks: List<WorkflowTask>)
    suspend fun removeTask(taskId: String)
    suspend fun countTasks(query: String, useOfflineFilter: Boolean): Int
    fun observeSupportedTasksCount(): Flow<Int>
    fun dueDateTasksPagingSource(filterValue: String, isAscending: Boolean, useOfflineFilter: Boolean): PagingSource<Int, WorkflowTask>
    fun assignedDateTasksPagingSource(filterValue: String, isAscending: Boolean, useOfflineFilter: Boolean): PagingSource<Int, WorkflowTask>
    suspend fun getRUTaskData(taskId: String): RUTaskData?
    suspend fun saveRUTaskData(ruTaskData: RUTaskData)
}

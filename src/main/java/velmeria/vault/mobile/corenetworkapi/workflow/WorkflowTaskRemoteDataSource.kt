/*
 * Declares the server calls for one vault's workflow tasks, each returning a Response that holds
 * either an ErrorResult or the data. It also declares the serializable DocumentItems shape that
 * fetchItems returns for a list of document version ids.
 */
package velmeria.vault.mobile.corenetworkapi.workflow

import errors.ErrorResult
import kotlinx.serialization.Serializable
import taskcompletion.TaskCompletion
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.common.document.DocumentVersionId
import velmeria.vault.mobile.common.response.NoData
import velmeria.vault.mobile.common.workflow.WorkflowTaskAction
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.coredataapi.workflow.completion.TaskActionDetail

/** The vault's tasks on the server. */
interface WorkflowTaskRemoteDataSource {
    suspend fun fetchTaskList(): Response<ErrorResult, List<WorkflowTask>>
    suspend fun fetchWorkflowTask(taskId: String, skipItems: Boolean): Response<ErrorResult, WorkflowTask>
    suspend fun getTaskActions(taskId: String): Response<ErrorResult, List<WorkflowTaskAction>>
    suspend fun performTaskAction(taskId: String, taskAction: WorkflowTaskAction): Response<ErrorResult, NoData>
    suspend fun completeTask(taskId: String, taskCompletion: TaskCompletion): Response<ErrorResult, NoData>
    /**
     * Takes the WorkflowTask as well as its id.
     */
    suspend fun fetchTaskActionDetail(taskId: String, taskAction: WorkflowTaskAction, task: WorkflowTask): Response<ErrorResult, TaskActionDetail>
    /**
     * Asks for many document versions in one call.
     */
    suspend fun fetchItems(ids: List<DocumentVersionId>): Response<ErrorResult, List<DocumentItems>>
}

/** A task document's size, and its renditions across the [binders] and [documents] it stands for. */
@Serializable
data class DocumentItems(val id: DocumentVersionId, val fileSize: Long? = null, val binders: List<Renditions>? = null, val documents: List<Renditions>? = null) {
    /**
     * Every list here defaults to null, so a field the server omits decodes as null instead of
     * failing.
     */
    @Serializable
    data class Renditions(val renditions: List<String>? = null)
}

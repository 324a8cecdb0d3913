/*
 * Calls RemoteService for one vault's tasks, passing a session id read anew from sessionId on each
 * request, and wraps each request in call to get a Response. Tasks arrive as RemoteTask and are
 * converted by toTask. Actions and completions map a successful answer to NoData.
 */
package velmeria.vault.mobile.corenetworkimpl.workflow

import errors.ErrorResult
import kotlinx.serialization.Serializable
import remote.RemoteService
import remote.call
import taskcompletion.TaskCompletion
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.common.document.DocumentVersionId
import velmeria.vault.mobile.common.response.NoData
import velmeria.vault.mobile.common.workflow.WorkflowTaskAction
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.corenetworkapi.workflow.WorkflowTaskRemoteDataSource
import java.io.IOException
import java.time.Instant
import java.time.LocalDate

/** A task as the server sends it: dates in ISO form, items as document version ids ("id_major_minor"). */
@Serializable
data class RemoteTask(
    val id: String, val type: String, val title: String, val details: String? = null, val dueDate: String? = null,
    val assignedDate: String, val status: String, val url: String? = null, val items: List<String> = emptyList(),
    val ownerName: String? = null, val labels: List<String> = emptyList(), val dueDateText: String? = null,
) {
    /**
     * Parses dueDate as a LocalDate and assignedDate as an Instant, both in ISO form; a malformed
     * date throws. For each item, only the document version id is passed.
     */
    fun toTask() = WorkflowTask(
        id, type, title, details, dueDate?.let(LocalDate::parse), Instant.parse(assignedDate), status, url,
        items.map { WorkflowTask.Item(DocumentVersionId.parse(it)) }, ownerName, labels, dueDateText,
    )
}

/** The tasks of vault [vaultId] on the server, asked with the vault's session. */
class WorkflowTaskRemoteDataSourceImpl(private val remote: RemoteService, private val vaultId: Int, private val sessionId: () -> String) :
    WorkflowTaskRemoteDataSource {
    /** A refused or failed fetch throws, with the server's message: the list's refresh shows it, as the repository keeps no error. */
    override suspend fun fetchTaskList(): Response<ErrorResult, List<WorkflowTask>> {
        // Each RemoteTask becomes a WorkflowTask inside the call block.
        val answer = call { remote.tasks(sessionId(), vaultId).map(RemoteTask::toTask) }
        // A Generic.Message error throws its text, and any other error throws its string form; on
        // success the Response is returned.
        return answer.onError { throw IOException((it as? ErrorResult.Generic.Message)?.text ?: "$it") }
    }

    /**
     * skipItems is passed on to the server.
     */
    override suspend fun fetchWorkflowTask(taskId: String, skipItems: Boolean) =
        call { remote.task(sessionId(), vaultId, taskId, skipItems).toTask() }

    override suspend fun getTaskActions(taskId: String) = call { remote.taskActions(sessionId(), vaultId, taskId) }

    /**
     * The action is sent by its enum name, and the server's answer is replaced by NoData.
     */
    override suspend fun performTaskAction(taskId: String, taskAction: WorkflowTaskAction) =
        call { remote.performTaskAction(sessionId(), vaultId, taskId, taskAction.name) }.map { NoData }

    override suspend fun completeTask(taskId: String, taskCompletion: TaskCompletion) =
        call { remote.completeTask(sessionId(), vaultId, taskId, taskCompletion) }.map { NoData }

    /**
     * The action is sent to the server by its enum name.
     */
    override suspend fun fetchTaskActionDetail(taskId: String, taskAction: WorkflowTaskAction, task: WorkflowTask) =
        call { remote.taskActionDetail(sessionId(), vaultId, taskId, taskAction.name) }

    /**
     * Sends all the ids in one request, joined by commas.
     */
    override suspend fun fetchItems(ids: List<DocumentVersionId>) = call { remote.documentItems(sessionId(), vaultId, ids.joinToString(",")) }
}

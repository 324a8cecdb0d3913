package velmeria.vault.mobile.coredataapi.workflow.completion

import kotlinx.serialization.Serializable

/** What the user did so far on a Read & Understood task: the documents opened. */
data class RUTaskData(val taskId: String, val openedDocuments: OpenedDocuments) {
    @Serializable
    data class OpenedDocuments(val documentVersionIds: List<String> = emptyList())
}

/** The detail of an action on a task, as the server gives it. */
@Serializable
class TaskActionDetail

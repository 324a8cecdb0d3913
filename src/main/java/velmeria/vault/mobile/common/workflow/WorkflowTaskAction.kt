package velmeria.vault.mobile.common.workflow

import kotlinx.serialization.Serializable

/** An action on a task (accept, undo, complete ...), by the server's [name]. */
@Serializable
data class WorkflowTaskAction(val name: String)

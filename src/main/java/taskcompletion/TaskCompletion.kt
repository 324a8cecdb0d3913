package taskcompletion

import kotlinx.serialization.Serializable

/** What completes a task, sent to the server. */
@Serializable
class TaskCompletion

package taskcompletion

import kotlinx.serialization.Serializable

/**
 * What completes a task, sent to the server: the [verdict]'s key, its reason and comments by key
 * ([values]), the [documents] (version ids, in order) it applies to, and the e-signature token.
 */
@Serializable
data class TaskCompletion(
    val verdict: String,
    val values: Map<String, String>,
    val documents: List<String>,
    val eSignatureToken: String? = null,
)

package verdict

import kotlinx.serialization.Serializable

/**
 * A verdict that completes a task: a reason from [reasons] (key to label) when there are any, a
 * comment for each of [comments] (by key), and an e-signature when [eSignature].
 */
@Serializable
data class Verdict(
    val key: String,
    val label: String,
    val eSignature: Boolean = false,
    val reasons: Map<String, String> = emptyMap(),
    val comments: Map<String, Comment> = emptyMap(),
) {
    @Serializable
    data class Comment(val isRequired: Boolean = false, val label: String? = null)
}

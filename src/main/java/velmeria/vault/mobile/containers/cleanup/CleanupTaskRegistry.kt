package velmeria.vault.mobile.containers.cleanup

import velmeria.vault.mobile.coreutil.containers.cleanup.CleanupTrigger

/** What is to be cleaned up of a user's data when the user signs out or another user's data is replaced. */
class CleanupTaskRegistry {
    private val tasks = mutableListOf<suspend (String, CleanupTrigger) -> Unit>()

    fun register(task: suspend (username: String, trigger: CleanupTrigger) -> Unit) {
        tasks += task
    }

    suspend fun cleanup(username: String, trigger: CleanupTrigger) = tasks.forEach { it(username, trigger) }
}

/*
 * Keeps the user's update-prompt choice as JSON under one data-store key; it is read as a flow and
 * written on the IO dispatcher.
 */
package velmeria.vault.mobile.services.playstore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import velmeria.vault.mobile.containers.datastore.ApplicationDataStore

/** What the user chose about update prompts: the [version] whose prompt is not to show again. */
@Serializable
data class AppUpdateStoredState(val version: String? = null) {
    fun isNoteHidden() = version != null

    /**
     * This is met exactly when no version is stored, the negation of isNoteHidden.
     */
    fun isUpdateCriteriaMet() = !isNoteHidden()
}

class AppUpdateStoredValue(private val store: ApplicationDataStore) {
    /**
     * A missing key maps to the default state, whose version is null, so the prompt is not hidden.
     */
    fun asFlow() = store.flow(KEY).map { it?.let { Json.decodeFromString(AppUpdateStoredState.serializer(), it) } ?: AppUpdateStoredState() }

    suspend fun save(state: AppUpdateStoredState) = withContext(Dispatchers.IO) { store.put(KEY, Json.encodeToString(AppUpdateStoredState.serializer(), state)) }

    private companion object {
        const val KEY = "app_update"
    }
}

/*
 * Keeps the task list's FilterState as JSON under one preference key. Reading gives a flow that
 * emits one value.
 */
package velmeria.vault.mobile.ui.workflowtask.list

import container.PreferenceStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import taskfilter.FilterState

/** The task list's sort and status, kept with the vault's values. */
class TaskListStoredPreference(private val store: PreferenceStore) {
    fun filterState(): Flow<FilterState> = flow {
        // Each collection reads the store once. A missing value or JSON that no longer decodes
        // gives a default FilterState, because runCatching turns a decode failure into null.
        emit(store.get(KEY)?.let { runCatching { Json.decodeFromString(FilterState.serializer(), it) }.getOrNull() } ?: FilterState())
    }

    fun filterFlow() = filterState()

    @Suppress("RedundantSuspendModifier")
    suspend fun store(filter: FilterState) = store.put(KEY, Json.encodeToString(FilterState.serializer(), filter))

    private companion object {
        const val KEY = "task_list_filter"
    }
}

package velmeria.vault.mobile.coredataapi.datastore

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import preferences.PreferenceStore

/** A value of type [T] kept in [store]. */
abstract class StoredValue<T>(protected val store: PreferenceStore) {
    abstract fun read(): Flow<T>

    abstract suspend fun write(value: T)

    protected fun <R> readPreferences(read: (Preferences) -> R): Flow<R> = store.data.map(read)
}

/*
 * Persists a single boolean flag in a preference store under the string key copy_certification.
 * Reads turn a missing value into false, and writes store the flag as text.
 */
package velmeria.vault.mobile.ui.camera

import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform
import preferences.PreferenceStore
import velmeria.vault.mobile.coredataapi.datastore.StoredValue

class CopyCertificationStoredValue(
    store: PreferenceStore
) : StoredValue<Boolean>(store) {

    // The flag is stored as a string preference
    override fun read(): Flow<Boolean> = readPreferences { it[copyCertificationKey] }
        .transform { value -> emit(value?.toBoolean() ?: false) }

    /**
     * Stores the text "true" or "false", which the read side parses back. Any other stored text
     * reads as false.
     */
    override suspend fun write(value: Boolean) {
        store.edit { it[copyCertificationKey] = value.toString() }
    }

    /**
     * Delegates directly to write, with no extra logic.
     */
    suspend fun setCertified(value: Boolean) = write(value)

    companion object {
        private val copyCertificationKey = stringPreferencesKey("copy_certification")
    }
}

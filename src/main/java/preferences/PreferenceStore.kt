package preferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow

/** Values kept on the device as DataStore Preferences. */
interface PreferenceStore {
    val data: Flow<Preferences>

    suspend fun edit(transform: (MutablePreferences) -> Unit)
}

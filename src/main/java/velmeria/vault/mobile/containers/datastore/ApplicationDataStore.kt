package velmeria.vault.mobile.containers.datastore

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The app's key-value store on the device; a user's values are kept apart under the user's name. */
class ApplicationDataStore(context: Context) {
    private val prefs = context.getSharedPreferences("application_data", Context.MODE_PRIVATE)

    fun get(key: String): String? = prefs.getString(key, null)

    fun put(key: String, value: String?) = prefs.edit { if (value == null) remove(key) else putString(key, value) }

    /** [key]'s value now and after each change. */
    fun flow(key: String): Flow<String?> = callbackFlow {
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed -> if (changed == key) trySend(get(key)) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        send(get(key))
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }

    fun get(username: String, key: String) = get(userKey(username, key))

    fun put(username: String, key: String, value: String?) = put(userKey(username, key), value)

    /** The name under which data of [username] is stored, matched regardless of case, or null. */
    fun usernameFor(username: String): String? =
        prefs.all.keys.firstOrNull { it.startsWith(userKey(username, "")) }?.substringBefore(SEPARATOR)

    /** Removes every value stored for [username]. */
    fun clear(username: String) = prefs.edit {
        prefs.all.keys.filter { it.startsWith(userKey(username, "")) }.forEach(::remove)
    }

    private val dir = context.filesDir
    private val preferenceFiles = ConcurrentHashMap<String, DataStore<Preferences>>()

    /** The DataStore of Preferences named [name], one for the app's life. */
    fun preferences(name: String): DataStore<Preferences> =
        preferenceFiles.getOrPut(name) { PreferenceDataStoreFactory.create { File(dir, "datastore/$name.preferences_pb") } }

    private fun userKey(username: String, key: String) = username.lowercase() + SEPARATOR + key

    private companion object {
        const val SEPARATOR = '/'
    }
}

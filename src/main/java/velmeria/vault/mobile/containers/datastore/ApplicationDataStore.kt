package velmeria.vault.mobile.containers.datastore

import android.content.Context
import androidx.core.content.edit

/** The app's key-value store on the device; a user's values are kept apart under the user's name. */
class ApplicationDataStore(context: Context) {
    private val prefs = context.getSharedPreferences("application_data", Context.MODE_PRIVATE)

    fun get(key: String): String? = prefs.getString(key, null)

    fun put(key: String, value: String?) = prefs.edit { if (value == null) remove(key) else putString(key, value) }

    fun get(username: String, key: String) = get(userKey(username, key))

    fun put(username: String, key: String, value: String?) = put(userKey(username, key), value)

    /** The name under which data of [username] is stored, matched regardless of case, or null. */
    fun usernameFor(username: String): String? =
        prefs.all.keys.firstOrNull { it.startsWith(userKey(username, "")) }?.substringBefore(SEPARATOR)

    /** Removes every value stored for [username]. */
    fun clear(username: String) = prefs.edit {
        prefs.all.keys.filter { it.startsWith(userKey(username, "")) }.forEach(::remove)
    }

    private fun userKey(username: String, key: String) = username.lowercase() + SEPARATOR + key

    private companion object {
        const val SEPARATOR = '/'
    }
}

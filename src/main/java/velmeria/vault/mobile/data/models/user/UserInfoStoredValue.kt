/*
 * Saves and finds a user's info as JSON text in the application data store, keyed by username and
 * the fixed user_info key.
 */
package velmeria.vault.mobile.data.models.user

import kotlinx.serialization.json.Json
import userinfo.UserInfo
import velmeria.vault.mobile.containers.datastore.ApplicationDataStore

/** A user's info kept in the app's store, under the user's name. */
class UserInfoStoredValue(private val dataStore: ApplicationDataStore) {
    suspend fun save(userInfo: UserInfo) = dataStore.put(userInfo.username, KEY, Json.encodeToString(UserInfo.serializer(), userInfo))

    /**
     * Null when nothing is stored under that username.
     */
    suspend fun find(username: String): UserInfo? =
        dataStore.get(username, KEY)?.let { Json.decodeFromString(UserInfo.serializer(), it) }

    private companion object {
        const val KEY = "user_info"
    }
}

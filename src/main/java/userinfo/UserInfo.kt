/*
 * Looks up a user stored on this device by username, reading through UserInfoStoredValue over the
 * application data store.
 */
package userinfo

import kotlinx.serialization.Serializable
import velmeria.vault.mobile.containers.datastore.ApplicationDataStore
import velmeria.vault.mobile.data.models.user.UserInfoStoredValue

@Serializable
data class UserInfo(val userId: Long? = null, val username: String)

/** The users that signed in on this device. */
class UserInfoRepository(private val dataStore: ApplicationDataStore) {
    /**
     * Wraps the store in a new UserInfoStoredValue on each call and returns its match, or null.
     */
    suspend fun findByUsername(username: String): UserInfo? = UserInfoStoredValue(dataStore).find(username)
}

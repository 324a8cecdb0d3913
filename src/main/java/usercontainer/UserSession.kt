package usercontainer

import container.NavGraphScope
import kotlinx.coroutines.CoroutineScope
import vaultsession.VaultSession
import velmeria.vault.mobile.session.SessionService

/** The user container: what lives as long as the user is signed in. */
interface UserSession : CoroutineScope {
    val username: String
    val userId: Long?

    /** When the user's session began. */
    val createdAt: java.time.Instant

    /** The open vault's container, null until a vault session is saved. */
    val navGraphScope: NavGraphScope?

    fun sessionService(): SessionService

    /** Makes [session]'s vault the open one; null closes it until the next saved session. */
    fun setActiveSession(session: VaultSession?)

    fun getVaultContainer(vaultId: Int): NavGraphScope?

    fun vault(vaultId: Int) = getVaultContainer(vaultId)
}

/** Holds the signed-in user's container. */
class UserContainerManager {
    @Volatile
    private var current: UserSession? = null

    fun current() = current

    fun get() = checkNotNull(current) { "No user is signed in." }

    fun set(userSession: UserSession) {
        current = userSession
    }

    /** Drops the user's container and stops its work. */
    fun clear() {
        current?.coroutineContext?.get(kotlinx.coroutines.Job)?.cancel()
        current = null
    }
}

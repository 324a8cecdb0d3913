/*
 * Drives the app's start through AppTest's launch and checks the screen and session state that
 * result in four cases: no stored session, a stored session the server accepts, one the server has
 * revoked, and a logout after a restore. Tests that need a user call storeSession before launch,
 * so the start has a session to restore. Session work finishes asynchronously, so each expectation
 * is polled with until before it is asserted.
 */
package velmeria.vault.mobile.session

import android.widget.EditText
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.session.state.SessionState

class SessionStartTest : AppTest() {
    @Test
    fun launchesToTheLoginScreenWithoutAStoredSession() {
        launch()
        // With nothing stored, the start goes straight to login, and the input hints show which
        // screen that is.
        until { navController.currentDestination?.id == R.id.loginFragment }
        val hints = listOf(R.id.login_username_input, R.id.login_password_input).map { activity.findViewById<EditText>(it).hint }
        println("First screen: login, fields $hints, server ${server.baseUrl}")
        assertEquals(listOf("Username", "Password"), hints.map(CharSequence::toString))
        assertNull(container.userSession)
    }

    @Test
    fun restoresAStoredSessionWithoutAsking() {
        storeSession()
        launch()
        // Waiting on the session state, not on the container, keeps userSession from being read
        // before the restore has finished.
        until { container.sessionState.value == SessionState.UserChanged("alex") }
        val user = container.userSession!!
        assertEquals("alex" to 1001L, user.username to user.userId)
        assertEquals(7, user.navGraphScope!!.vaultId)
        until { user.getVaultContainer(3) != null } // the user's other vault opened with the active session
    }

    @Test
    fun aStoredSessionTheServerRefusesFallsBackToLogin() {
        storeSession()
        // Revoking before launch makes the stored session fail its check at start, so the app asks
        // for login and builds no user container.
        server.revokeSessions("alex")
        launch()
        until { loginRequested() }
        assertNull(container.userSession)
    }

    @Test
    fun logoutClearsTheUserContainer() {
        storeSession()
        launch()
        // Also waits for navGraphScope, so logout runs against a fully opened vault rather than a
        // half-restored session.
        until { container.userSession?.navGraphScope != null }
        container.launch { container.sessionManager().logout() }
        // the container goes first, then the cleanup, then the state
        until { container.userSession == null && container.sessionState.value == SessionState.LoggedOut }
        // A null active vault shows that the logout also cleared the repository's active vault.
        assertNull(container.vaultRepository.activeVault())
    }
}

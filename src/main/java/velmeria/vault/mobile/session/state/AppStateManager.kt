/*
 * Holds the session state, starting at LoggedOut, as a StateFlow that gives each new collector the
 * latest value, and carries one-off navigation events on a SharedFlow without replay.
 */
package velmeria.vault.mobile.session.state

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

sealed class SessionState {
    object LoggedOut : SessionState()
    data class UserChanged(val username: String) : SessionState()
    object NoAccess : SessionState()
}

sealed class SessionStateEvent {
    /** The session's background work is done. */
    object Idle : SessionStateEvent()
    data class Logout(val username: String) : SessionStateEvent()
}

/** The session's state, and the events that navigation follows. */
class AppStateManager {
    private val state = MutableStateFlow<SessionState>(SessionState.LoggedOut)
    private val events = MutableSharedFlow<SessionStateEvent>(extraBufferCapacity = 16)

    val sessionState = state.asStateFlow()
    val navigationState = events.asSharedFlow()

    fun transition(newState: SessionState) {
        state.value = newState
    }

    fun dispatch(event: SessionStateEvent) {
        // tryEmit never suspends: an event is lost when nobody subscribes, and it is dropped, with
        // false returned, when a slow subscriber leaves all 16 buffer slots full.
        events.tryEmit(event)
    }
}

package velmeria.vault.mobile.ui.notification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import notificationdata.NotificationSummary

/** The notifications screen's view model: its state, the actions it is sent and the effects it asks for. */
abstract class NotificationViewModel(initialViewState: NotificationViewState, val vaultName: String, val vaultId: Int) : ViewModel() {
    private val mutableState = MutableStateFlow(initialViewState)
    val state: StateFlow<NotificationViewState> = mutableState
    val stateLiveData = state.asLiveData()

    private val actionChannel = Channel<NotificationAction>(Channel.UNLIMITED)

    /** The actions sent, in order. */
    protected val actions = actionChannel.receiveAsFlow()

    /** The effects for the screen. */
    protected val events = Channel<NotificationState>(Channel.UNLIMITED)
    val effects = events.receiveAsFlow()

    suspend fun send(action: NotificationAction) = actionChannel.send(action)

    fun post(action: NotificationAction) {
        actionChannel.trySend(action)
    }

    protected fun setState(reduce: NotificationViewState.() -> NotificationViewState) {
        mutableState.value = mutableState.value.reduce()
    }
}

/** The Mobile tab's summary of the state. */
class NotificationMobileMapper : (NotificationViewState) -> NotificationSummary {
    override fun invoke(state: NotificationViewState) = state.mobileTab
}

/** The All tab's summary of the state. */
class NotificationAllMapper : (NotificationViewState) -> NotificationSummary {
    override fun invoke(state: NotificationViewState) = state.allTab
}

/** The confirm alert before a notification's page opens in the browser. */
class NotificationOpenWebAlert(fragment: androidx.fragment.app.Fragment) : velmeria.vault.mobile.ui.util.OpenWebAlert(fragment)

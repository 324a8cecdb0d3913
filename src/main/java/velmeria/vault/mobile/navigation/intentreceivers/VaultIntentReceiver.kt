/*
 * Filters and marks incoming intents at once on the caller's thread. Each one it accepts then
 * waits in the given scope until the session state is, or next becomes, UserChanged, and is then
 * handed to the subclass's onVaultReceive. Subclasses supply the URI, the marker identity, the
 * target parsing and the handling; NotificationReceiverIdentity is one such marker.
 */
package velmeria.vault.mobile.navigation.intentreceivers

import android.content.Context
import android.content.Intent
import identity.ReceiverIdentity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import velmeria.vault.mobile.session.state.SessionState

/** Handles the intents that lead into a vault, once a user is signed in; each intent once. */
abstract class VaultIntentReceiver(
    private val sessionState: StateFlow<SessionState>,
    private val scope: CoroutineScope,
    private val context: Context,
) {
    sealed class Target {
        data class Vault(val vaultId: Int) : Target()
        object None : Target()
    }

    abstract val uri: String
    abstract val identity: ReceiverIdentity

    abstract fun parseTarget(intent: Intent): Target

    abstract fun onVaultReceive(intent: Intent, context: Context)

    fun receive(intent: Intent?) {
        if (intent == null || intent.getBooleanExtra(identity.key, false) || parseTarget(intent) == Target.None) return
        // The flag is set before the launch, so a repeat receive of the same Intent object returns
        // at once, even while the first still waits for sign-in.
        intent.putExtra(identity.key, true)
        scope.launch {
            sessionState.first { it is SessionState.UserChanged }
            onVaultReceive(intent, context)
        }
    }
}

class NotificationReceiverIdentity : ReceiverIdentity {
    override val key = "handled_by_notification_receiver"
}

package velmeria.vault.mobile.session

import androidx.core.os.bundleOf
import androidx.navigation.navOptions
import com.velmeria.vault.mobile.limited.R
import errors.ErrorResult
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import velmeria.vault.mobile.common.Response
import velmeria.vault.mobile.navigation.SessionNavigator
import velmeria.vault.mobile.ui.main.LoginParams
import velmeria.vault.mobile.util.navigateSafe

/** Asks the user to sign in on the login screen and hands the sign-in back to the session. */
class AuthenticationMessenger(private val navigator: SessionNavigator) {
    @Volatile
    private var pending: CompletableDeferred<Response<ErrorResult, AuthenticationResult>>? = null

    /** Shows the login screen for [username] and [vaultId] (null: any) and waits for its sign-in. */
    suspend fun authenticate(scope: CoroutineScope, username: String?, vaultId: Int?): Response<ErrorResult, AuthenticationResult> {
        val result = CompletableDeferred<Response<ErrorResult, AuthenticationResult>>(scope.coroutineContext[Job])
        pending = result
        navigator.navigate {
            it.navigateSafe(
                R.id.loginFragment,
                bundleOf("loginParams" to LoginParams(username, vaultId)),
                navOptions { popUpTo(R.id.main_graph) { inclusive = true } },
            )
        }
        return result.await()
    }

    /** The login screen's sign-in, for the session waiting for it. */
    fun report(result: Response<ErrorResult, AuthenticationResult>) {
        pending?.complete(result)
    }
}

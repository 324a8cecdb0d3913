package velmeria.vault.mobile.navigation

import androidx.navigation.NavController
import androidx.navigation.NavHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * Runs the session's navigation on the shown activity's NavController, waiting until one is attached.
 * The last attached one is used: when its activity goes, the one below it gets the navigation back.
 */
class SessionNavigator {
    private val navControllers = MutableStateFlow(emptyList<NavController>())
    private val pending = MutableStateFlow(0)

    fun attach(controller: NavController) {
        navControllers.update { it - controller + controller }
    }

    fun detach(controller: NavController) {
        navControllers.update { it - controller }
    }

    suspend fun navigate(action: (NavController) -> Unit) {
        pending.update { it + 1 }
        try {
            val controller = navControllers.map { it.lastOrNull() }.filterNotNull().first()
            withContext(Dispatchers.Main) { action(controller) }
        } finally {
            pending.update { it - 1 }
        }
    }

    /** [navigate], handing [action] the navigation as a host of it, and its controller. */
    suspend fun execute(action: (NavHost, NavController) -> Unit) = navigate { controller ->
        action(object : NavHost { override val navController = controller }, controller)
    }

    /** Waits until the navigation asked for so far has run. */
    suspend fun awaitIdle() {
        pending.first { it == 0 }
    }
}

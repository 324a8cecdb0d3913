package velmeria.vault.mobile.navigation

import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/** Runs the session's navigation on the shown activity's NavController, waiting until one is attached. */
class SessionNavigator {
    private val navController = MutableStateFlow<NavController?>(null)

    fun attach(controller: NavController) {
        navController.value = controller
    }

    fun detach(controller: NavController) {
        navController.compareAndSet(controller, null)
    }

    suspend fun navigate(action: (NavController) -> Unit) {
        val controller = navController.filterNotNull().first()
        withContext(Dispatchers.Main) { action(controller) }
    }
}

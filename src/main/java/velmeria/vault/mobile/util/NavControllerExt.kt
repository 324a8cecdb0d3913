package velmeria.vault.mobile.util

import android.os.Bundle
import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.NavHostFragment

import com.velmeria.vault.mobile.limited.R

/**
 * Throws IllegalArgumentException if no fragment with nav_host_fragment is in the support fragment
 * manager.
 */
fun FragmentActivity.findNavControllerOrThrow(): NavController =
  requireNotNull(
    supportFragmentManager
      .findFragmentById(R.id.nav_host_fragment)
      ?.let(NavHostFragment::findNavController),
  )

fun NavController.navigateSafe(
    id: Int,
    args: Bundle? = null,
    navOptions: NavOptions? = null,
    extras: Navigator.Extras? = null,
): Boolean = navigateOrLog {
    navigate(id, args, navOptions, extras)
}

fun NavController.navigateSafe(directions: NavDirections): Boolean =
  navigateOrLog { navigate(directions.actionId, directions.arguments, null, null) }

fun NavController.navigateSafe(directions: NavDirections, navigatorExtras: Navigator.Extras?): Boolean =
  navigateOrLog { navigate(directions.actionId, directions.arguments, null, navigatorExtras) }

/**
 * Only IllegalArgumentException is turned into false. Other exceptions still reach the caller.
 */
fun navigateOrLog(block: () -> Unit): Boolean =
  try {
    block()
    true
  } catch (e: IllegalArgumentException) {
    Log.w("NavController", "Navigation failed - $e")
    false
  }

fun <T> NavController.setSavedStateValue(key: String, value: T) {
  // A null receiver makes this a no-op, and nothing is stored.
  i()?.savedStateHandle?.set(key, value)
}

/**
 * Removes the key after reading, so a second read returns null. The cast to T is unchecked.
 */
fun <T> NavController.getSavedStateValue(key: String): T? {
  val savedStateHandle = e()?.savedStateHandle
  val value = savedStateHandle?.getLiveData<T>(key)?.value
  savedStateHandle?.remove<T>(key)

  return value
}

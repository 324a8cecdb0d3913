/*
 * Wraps navigation so that a failed navigate is logged and returns false instead of throwing, and
 * passes results between destinations through back stack saved state. Every navigateSafe overload
 * and shorthand ends in navigateOrLog. Results are written to the previous entry's saved state and
 * read, then removed, from the current entry's, so the writer must run on the destination being
 * left and the reader after returning to the one below it.
 */
package velmeria.vault.mobile.util

import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController

import com.velmeria.vault.mobile.limited.R

/**
 * requireNotNull throws IllegalArgumentException when no fragment sits at nav_host_fragment.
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
 * Returns true when block finishes; an IllegalArgumentException, such as one for an action the
 * current destination does not have, becomes a warning and false, while other exceptions still
 * propagate.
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
  // Does nothing when there is no previous entry.
  previousBackStackEntry?.savedStateHandle?.set(key, value)
}

fun <T> NavController.getSavedStateValue(key: String): T? {
  val savedStateHandle = currentBackStackEntry?.savedStateHandle
  val value = savedStateHandle?.getLiveData<T>(key)?.value
  // Removing the key makes the value a one-shot result: a second call returns null.
  savedStateHandle?.remove<T>(key)

  return value
}

// Shorthands for navigateSafe and the saved-state results.
fun NavController.safeNavigate(id: Int) = navigateSafe(id)
fun NavController.safeNavigate(directions: NavDirections, extras: Navigator.Extras? = null) = navigateSafe(directions, extras)
fun NavController.navigateSafely(id: Int, args: Bundle?) = navigateSafe(id, args)
fun NavController.navigateSafely(directions: NavDirections) = navigateSafe(directions)
fun NavController.navigateTo(directions: NavDirections) = navigateSafe(directions)
fun NavController.navigateById(id: Int) = navigateSafe(id)
fun NavController.navigateToGraph(id: Int, args: Bundle?) = navigateSafe(id, args)
fun Fragment.navigateTo(directions: NavDirections) = findNavController().navigateSafe(directions)
fun navigateTo(navController: NavController, id: Int, options: NavOptions?) = navController.navigateSafe(id, navOptions = options)
/**
 * Writes to the entry below the fragment's current destination, the screen that will read it after
 * popping back.
 */
fun <T> Fragment.putNavigationResult(key: String, value: T) = findNavController().setSavedStateValue(key, value)
fun <T> NavController.getNavigationResult(key: String): T? = getSavedStateValue(key)
fun navigate(navController: NavController, id: Int, args: Bundle?) = navController.navigateSafe(id, args)

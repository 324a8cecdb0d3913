/*
 * Gives a Fragment a property and a function that both return VaultSessionProvider.get(this).
 */
package di

import androidx.fragment.app.Fragment
import session.VaultSessionProvider

val Fragment.appContainer get() = VaultSessionProvider.get(this)

fun Fragment.findAppContainer() = VaultSessionProvider.get(this)

/*
 * Returns the app container that VaultSessionProvider gives for a fragment.
 */
package app

import androidx.fragment.app.Fragment
import session.VaultSessionProvider

fun appContainer(fragment: Fragment) = VaultSessionProvider.get(fragment)

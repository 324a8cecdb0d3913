package velmeria.vault.mobile.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import container.NavGraphScope
import session.VaultSessionProvider
import velmeria.vault.mobile.MainActivity

/** An item of the top bar's menu. */
fun Activity.findMenuItem(id: Int): MenuItem? = (this as? MainActivity)?.navigationUiManager?.getTopBar()?.toolbar?.menu?.findItem(id)

/** The open vault's container, null while no vault is open. */
fun Fragment.findVaultContainer(): NavGraphScope? = VaultSessionProvider.get(this).userSession?.navGraphScope

/** The open vault's container; throws while none is open. */
fun Fragment.requireVaultContainer(): NavGraphScope = findVaultContainer() ?: error("Vault is not ready.")

/** The open vault's container, found from a view of its screen; throws while none is open. */
fun View.requireVaultContainer(): NavGraphScope =
    VaultSessionProvider.appContainer(context).userSession?.navGraphScope ?: error("Vault is not ready.")

/** The open vault that the view's screen shows. */
fun View.vaultSession() = requireVaultContainer().session.vault

/** The fragment manager of the activity that this context is, or wraps; null when it is none. */
fun Context.findFragmentManager(): FragmentManager? = when (this) {
    is FragmentActivity -> supportFragmentManager
    is ContextWrapper -> baseContext.findFragmentManager()
    else -> null
}

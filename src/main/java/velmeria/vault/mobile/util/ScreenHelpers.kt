package velmeria.vault.mobile.util

import android.app.Activity
import android.view.MenuItem
import android.view.View
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlinx.serialization.json.internal.q_2
import velmeria.vault.mobile.MainActivity
import velmeria.vault.mobile.ui.util.recyclerview.addDivider as addItemDivider

/** The divider between rows, as some files import it. */
fun RecyclerView.addDivider(@DrawableRes res: Int, showLast: Boolean) = addItemDivider(res, showLast)

/** An item of the top bar's menu. */
fun Activity.findMenuItem(id: Int): MenuItem? = (this as? MainActivity)?.navigationUiManager?.getTopBar()?.toolbar?.menu?.findItem(id)

/** The open vault that the view's screen shows. */
fun View.vaultSession() = q_2.q(this).session.vault

/** The open vault's container; throws while none is open. */
fun Fragment.requireVaultSession() = q_2.q(this)

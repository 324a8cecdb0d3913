package kotlinx.serialization.json.internal

import android.content.Context
import android.content.ContextWrapper
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import android.view.View
import androidx.fragment.app.Fragment
import container.NavGraphScope
import session.VaultSessionProvider
import android.view.LayoutInflater
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import velmeria.vault.mobile.ui.util.recyclerview.addDivider
import vaultsession.VaultSession

/** The project's helpers that the files call under the merged name q_2. */
object q_2 {
    /** The key that opens [vault]'s session again. */
    fun o(vault: VaultSession.Vault) = vault.key

    /** The open vault's container, null while no vault is open. */
    fun i(fragment: Fragment): NavGraphScope? = VaultSessionProvider.get(fragment).userSession?.navGraphScope

    fun q(fragment: Fragment): NavGraphScope = i(fragment) ?: error("Vault is not ready.")

    fun q(view: View): NavGraphScope =
        VaultSessionProvider.appContainer(view.context).userSession?.navGraphScope ?: error("Vault is not ready.")

    fun r(fragment: Fragment) = q(fragment)

    fun m(context: Context): LayoutInflater = LayoutInflater.from(context)

    /** The fragment manager of the activity that [context] is, or wraps; null when it is none. */
    fun l(context: Context): FragmentManager? = when (context) {
        is FragmentActivity -> context.supportFragmentManager
        is ContextWrapper -> l(context.baseContext)
        else -> null
    }

    /** A page's JavaScript error ({"message", "source", "line"}) as one line of text; other JSON as it is. */
    fun n(@Suppress("UNUSED_PARAMETER") context: Context, json: String): String = runCatching {
        val error = kotlinx.serialization.json.Json.parseToJsonElement(json) as kotlinx.serialization.json.JsonObject
        fun field(name: String) = (error[name] as? kotlinx.serialization.json.JsonPrimitive)?.content.orEmpty()
        "${field("message")} (${field("source")}:${field("line")})"
    }.getOrDefault(json)

    /** addDivider, its defaults taken where [mask] says (bit 1: showLast, bit 2: orientation). */
    fun t(rv: RecyclerView, @DrawableRes res: Int, showLast: Boolean, orientation: Int, mask: Int) =
        rv.addDivider(res, showLast || mask and 2 != 0, if (mask and 4 != 0) RecyclerView.VERTICAL else orientation)

    /** addDivider with all its arguments; [orientation] 0 is RecyclerView.HORIZONTAL. */
    fun s(rv: RecyclerView, @DrawableRes res: Int, showLast: Boolean, orientation: Int) = rv.addDivider(res, showLast, orientation)

    /** Row click with the holder's adapter position; a row no longer bound is ignored. */
    fun u(holder: RecyclerView.ViewHolder, onClick: (Int) -> Unit) = holder.itemView.setOnClickListener {
        holder.bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(onClick)
    }
}

/** The same helpers, under the name q some files call them by. */
object q {
    fun r(fragment: Fragment) = q_2.r(fragment)
}

/** addDivider with its defaults (q_2.t's mask 6), imported as `t`. */
fun RecyclerView.t(@DrawableRes res: Int) = q_2.t(this, res, false, 0, 6)

/*
 * Carries the vault selector's arguments in Bundles. fromBundle reads them back with the same keys
 * and defaults as the data class. The self-action's directions carry only the cross-domain flag.
 */
package velmeria.vault.mobile.ui.vaultselector

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import com.velmeria.vault.mobile.limited.R

/** The selector's arguments: the vault selected so far (-1: none), and whether vaults of every domain show. */
data class VaultSelectorFragmentArgs(val selectedVaultId: Int = -1, val isCrossDomain: Boolean = false) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) =
            VaultSelectorFragmentArgs(bundle.getInt("selectedVaultId", -1), bundle.getBoolean("isCrossDomain"))
    }
}

object VaultSelectorFragmentDirections {
    /**
     * This bundle has no selectedVaultId, so a selector opened by this action reads -1.
     */
    fun actionVaultSelectFragmentSelf(isCrossDomain: Boolean = false): NavDirections = object : NavDirections {
        override val actionId = R.id.action_vaultSelectFragment_self
        override val arguments = bundleOf("isCrossDomain" to isCrossDomain)
    }
}

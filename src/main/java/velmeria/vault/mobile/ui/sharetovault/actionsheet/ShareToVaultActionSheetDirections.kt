package velmeria.vault.mobile.ui.sharetovault.actionsheet

import android.os.Bundle
import androidx.navigation.NavDirections
import com.velmeria.vault.mobile.limited.R

class ShareToVaultActionSheetDirections private constructor() {

  public data class OpenVaultSelectorFragment(
        /**
         * The ID of the currently selected Vault.
         */
        public val selectedVaultId: Int,
    ) : NavDirections {
        /**
         * Returns a resource ID which will be used to construct the request.
         */
        public override val actionId: Int
            get() = R.id.openVaultSelectorFragment

      /**
       * A new Bundle is built on every read of this property.
       */
      public override val arguments: Bundle
            get() = Bundle().apply {
                // This key must match the argument name the destination reads, or the vault ID
                // will not be found there.
                putInt("selectedVaultId", this@OpenVaultSelectorFragment.selectedVaultId)
            }
    }

    public companion object
}

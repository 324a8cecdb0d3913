/*
 * Builds the selector layout's binding from an inflated view by finding its vault_list
 * RecyclerView. It throws NullPointerException naming that id if it is missing. A root that is not
 * a ConstraintLayout fails the cast.
 */
package velmeria.vault.mobile.ui.vaultselector

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import databinding.LayoutVaultSelectorBinding

internal object VaultSelectorFragmentBinder : (View) -> LayoutVaultSelectorBinding {
    override fun invoke(view: View): LayoutVaultSelectorBinding {
        val vaultList = ViewBindings.findChildViewById<RecyclerView>(view, R.id.vault_list)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.vault_list))
        return LayoutVaultSelectorBinding(view as ConstraintLayout, vaultList)
    }
}

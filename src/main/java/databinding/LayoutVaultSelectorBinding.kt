/*
 * Holds the vault selector's ConstraintLayout root and the RecyclerView that lists vaults.
 */
package databinding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class LayoutVaultSelectorBinding(private val rootView: ConstraintLayout, val vaultList: RecyclerView) : ViewBinding {
    override fun getRoot() = rootView
}

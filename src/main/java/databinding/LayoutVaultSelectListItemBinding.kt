/*
 * Holds one row of the vault select list: its checkbox, the vault name and domain, and a
 * HumanReadableTemporalTextView for the view date, under a ConstraintLayout root.
 */
package databinding

import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import velmeria.vault.mobile.ui.view.HumanReadableTemporalTextView

class LayoutVaultSelectListItemBinding(
    private val rootView: ConstraintLayout,
    val select: CheckBox,
    val vaultDomain: TextView,
    val vaultName: TextView,
    val vaultViewDate: HumanReadableTemporalTextView,
) : ViewBinding {
    override fun getRoot() = rootView
}

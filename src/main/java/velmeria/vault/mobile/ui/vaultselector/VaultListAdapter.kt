/*
 * Lists VaultItems, one row per item with a checkbox, name, domain and view date, and passes row
 * taps to onItemClick. ListAdapter runs diffCallback on each submitted list. Rows count as the
 * same when their vault ids match, and are rebound when the items differ by equals. Assigning
 * isCrossDomain rebinds every row. Holders are built by looking up each child view in turn,
 * throwing for the first one missing.
 */
package velmeria.vault.mobile.ui.vaultselector

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import databinding.LayoutVaultSelectListItemBinding
import kotlin.properties.Delegates.observable as observableProperty
import velmeria.vault.mobile.ui.view.HumanReadableTemporalTextView

class VaultListAdapter(
    val onItemClick: ((VaultItem) -> Unit)? = null,
) : ListAdapter<VaultItem, VaultListAdapter.ItemViewHolder>(diffCallback) {

    /**
     * Delegates.observable calls the handler after every assignment, so even setting the same
     * value triggers a full notifyDataSetChanged.
     */
    var isCrossDomain by observableProperty(false) {
        _,_,_-> notifyDataSetChanged()
    }
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        val crossDomain = isCrossDomain
        holder.binding.select.isChecked = item.isSelected
        holder.binding.vaultName.text = item.vault.name
        holder.binding.vaultDomain.text = item.vault.domain
        holder.binding.vaultViewDate.date = item.vault.viewDate


        // The listener is replaced on every bind so a recycled holder reports the item it now
        // shows, not the one it showed before.
        holder.binding.root.setOnClickListener {
            // With no onItemClick given, a tap does nothing.
            holder.onItemClick?.invoke(item)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_vault_select_list_item, parent, false)
        // Id of the child view being looked up, reported if it is missing
        var missingId = R.id.select
        val select = ViewBindings.findChildViewById<CheckBox>(view, R.id.select)
        if (select != null) {
            missingId = R.id.vault_domain
            val vaultDomain = ViewBindings.findChildViewById<TextView>(view, R.id.vault_domain)
            if (vaultDomain != null) {
                missingId = R.id.vault_name
                val vaultName = ViewBindings.findChildViewById<TextView>(view, R.id.vault_name)
                if (vaultName != null) {
                    missingId = R.id.vault_view_date
                    val vaultViewDate =
                        ViewBindings.findChildViewById<HumanReadableTemporalTextView>(view, R.id.vault_view_date)
                    if (vaultViewDate != null) {
                        // The inflated root must be a ConstraintLayout, or this cast throws
                        // ClassCastException.
                        val binding = LayoutVaultSelectListItemBinding(
                            view as ConstraintLayout, select, vaultDomain, vaultName, vaultViewDate)
                        // Each holder keeps the adapter's onItemClick, which the row listener
                        // calls on tap.
                        return ItemViewHolder(binding, onItemClick)
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    class ItemViewHolder(
        val binding: LayoutVaultSelectListItemBinding,
        onClick: ((VaultItem) -> Unit)?,
    ) : RecyclerView.ViewHolder(binding.root) {

        val onItemClick: ((VaultItem)-> Unit)? = onClick
        companion object {
            const val viewType = 0
        }
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<VaultItem>() {
            // Identity is the vault id alone, so an item whose other fields change is treated as
            // an update of the same row, not a removal plus an insert.
            override fun areItemsTheSame(oldItem: VaultItem, newItem: VaultItem): Boolean =
                oldItem.vault.id == newItem.vault.id

            // Compared with VaultItem's equals, so a row is rebound whenever any field that equals
            // checks differs.
            override fun areContentsTheSame(oldItem: VaultItem, newItem: VaultItem): Boolean =
                oldItem == newItem

        }
    }
}

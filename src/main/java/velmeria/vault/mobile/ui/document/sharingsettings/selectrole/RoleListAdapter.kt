/*
 * Shows roles as rows with a checkable `select` control and forwards each check change, with the
 * bound RoleItem, to an optional callback. Rows are diffed by id for identity and by equals for
 * content, and each recycled holder re-binds its state and listeners on every bind.
 */
package velmeria.vault.mobile.ui.document.sharingsettings.selectrole

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import velmeria.vault.mobile.databinding.LayoutSharingSettingSelectRoleItemBinding
import velmeria.vault.mobile.ui.view.SectionListAdapter

/**
 * With no checkedListener, toggling a row changes only the control on screen and reports nothing.
 */
class RoleListAdapter(private val checkedListener: ((RoleItem, Boolean) -> Unit)? = null) :
        SectionListAdapter<RoleItem>(DIFF_CALLBACK) {

    override fun bindItem(holder: SectionListAdapter.TypedViewHolder<RoleItem>, item: RoleItem) = holder.bind(item)

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): SectionListAdapter.TypedViewHolder<RoleItem> {
        val binding = LayoutSharingSettingSelectRoleItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
        )
        // Every holder shares the one adapter-level listener.
        return RoleViewHolder(binding, checkedListener)
    }

    class RoleViewHolder(
            private val binding: LayoutSharingSettingSelectRoleItemBinding,
            private val checkedListener: ((RoleItem, Boolean) -> Unit)?
    ) : SectionListAdapter.TypedViewHolder<RoleItem>(binding.root) {
        override fun bind(item: RoleItem) {

            with(binding)
            {
                // Detach the listener so restoring the checked state does not report a change
                select.setOnCheckedChangeListener(null)
                select.isChecked = item.selected
                role.text = item.name
                // Attached only after isChecked is set, and re-created on each bind, so the lambda
                // reports the item currently bound to this recycled holder rather than an earlier
                // one.
                select.setOnCheckedChangeListener { _, isChecked ->
                    checkedListener?.invoke(item, isChecked)
                }

                // A tap anywhere on the row toggles the control, which fires the listener above,
                // so row taps and direct taps report the same way.
                root.setOnClickListener { select.toggle() }
            }
        }

        companion object {
            const val VIEW_TYPE = 0
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<RoleItem>() {
            override fun areItemsTheSame(oldItem: RoleItem, newItem: RoleItem): Boolean {
                // Rows with the same id count as the same row, so the list animates a change in
                // place rather than a remove and insert.
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: RoleItem, newItem: RoleItem): Boolean {
                // Compared with RoleItem's equals, and when that returns false the row is bound
                // again.
                return oldItem == newItem
            }
        }
    }
}

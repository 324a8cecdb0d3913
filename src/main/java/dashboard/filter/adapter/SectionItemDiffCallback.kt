/*
 * Tells DiffUtil how to match filter option rows: by option key for identity, and by full equality
 * for contents.
 */
package dashboard.filter.adapter

import androidx.recyclerview.widget.DiffUtil
import dashboard.filter.option.FilterValueOption
import velmeria.vault.mobile.ui.view.SectionItem

/** Options are the same row when their keys are. */
class SectionItemDiffCallback : DiffUtil.ItemCallback<SectionItem<FilterValueOption>>() {
    override fun areItemsTheSame(oldItem: SectionItem<FilterValueOption>, newItem: SectionItem<FilterValueOption>) = oldItem.data.key == newItem.data.key
    /**
     * Rows with the same key but unequal items are updated in place, not removed and reinserted.
     */
    override fun areContentsTheSame(oldItem: SectionItem<FilterValueOption>, newItem: SectionItem<FilterValueOption>) = oldItem == newItem
}

/*
 * Shows a text filter option as one line, with its display label highlighted where it matches the
 * search.
 */
package dashboard.filter.adapter

import dashboard.filter.option.FilterValueOption
import dashboard.filter.option.TextFilterValueOption
import databinding.TextItemBinding
import velmeria.vault.mobile.ui.util.TextHighlighter
import velmeria.vault.mobile.ui.view.SectionItem
import velmeria.vault.mobile.ui.view.SectionListAdapter.TypedViewHolder

class TextFilterViewHolder(val binding: TextItemBinding) :
    TypedViewHolder<SectionItem<FilterValueOption>>(binding.root) {
    override fun bind(item: SectionItem<FilterValueOption>) {
        @Suppress("All")
        val option = item.data as TextFilterValueOption
        TextHighlighter.setHighlightedText(binding.text, option.displayLabel, item.highlight)
    }
}

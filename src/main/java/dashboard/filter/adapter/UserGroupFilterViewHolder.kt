/*
 * Shows a user or group filter option. The name is always shown, and a username line with a user
 * icon appears only when a username exists; otherwise the row shows a group icon.
 */
package dashboard.filter.adapter

import android.view.View
import com.velmeria.vault.mobile.limited.R
import dashboard.filter.option.FilterUserGroupValueOption
import dashboard.filter.option.FilterValueOption
import databinding.UserGroupItemBinding
import velmeria.vault.mobile.ui.util.TextHighlighter
import velmeria.vault.mobile.ui.view.SectionItem
import velmeria.vault.mobile.ui.view.SectionListAdapter.TypedViewHolder

class UserGroupFilterViewHolder(val binding: UserGroupItemBinding) :
    TypedViewHolder<SectionItem<FilterValueOption>>(binding.root) {
    override fun bind(item: SectionItem<FilterValueOption>) {
        @Suppress("All")
        val option = item.data as FilterUserGroupValueOption

        TextHighlighter.setHighlightedText(binding.name, option.name, item.highlight)
        with(binding.username) {
            // A blank or null username hides the line, and the same flag picks the group icon
            // below.
            visibility = if (option.usernameEmpty) View.GONE else View.VISIBLE
            TextHighlighter.setHighlightedText(this, option.username ?: "", item.highlight)
        }

        with(binding.icUser) {
            val iconId = if (option.usernameEmpty) R.drawable.ic_sharing_setting_group else R.drawable.ic_sharing_setting_user
            setImageResource(iconId)
        }
    }
}

/*
 * Turns dashboard filter options into list rows, choosing one row layout for the whole list from
 * the select type fixed at construction. createItemViewHolder builds the holder that matches that
 * type. bindItem passes each section item to that holder's bind, which casts the item's data to
 * the option class the holder expects, so the select type and the options in the list must match.
 */
package dashboard.filter.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.velmeria.vault.mobile.limited.R
import dashboard.filter.option.FilterValueOption
import databinding.DocumentCardBinding
import databinding.TextItemBinding
import databinding.UserGroupItemBinding
import java.util.Objects
import velmeria.vault.mobile.coredataapi.dashboard.DashboardFilterSelectType
import velmeria.vault.mobile.ui.view.SectionItem
import velmeria.vault.mobile.ui.view.SectionListAdapter
import velmeria.vault.mobile.ui.view.SectionListAdapter.TypedViewHolder

class DashboardFilterAdapter(
    val selectType: DashboardFilterSelectType
) : SectionListAdapter<SectionItem<FilterValueOption>>(SectionItemDiffCallback()) {
    override fun bindItem(holder: TypedViewHolder<SectionItem<FilterValueOption>>, item: SectionItem<FilterValueOption>) {
        @Suppress("All")
        holder.bind(item as SectionItem<FilterValueOption>)
    }

    /**
     * viewType is never read, so every row in one adapter gets the same holder kind: user and
     * group rows, document cards, or plain text.
     */
    override fun createItemViewHolder(group: ViewGroup, viewType: Int): TypedViewHolder<SectionItem<FilterValueOption>> {
        return when (selectType) {
            DashboardFilterSelectType.SINGLE_USER,
            DashboardFilterSelectType.MULTI_USER -> {
                val inflater = LayoutInflater.from(group.context)
                val view = inflater.inflate(R.layout.layout_dashboard_filter_item_user_group, group, false)

                // id of the first required view that is not found
                var missingId = R.id.ic_user
                // missingId is moved on before each lookup, so the exception names the first view
                // that is absent. For example, if ic_user and name are found but username is not,
                // the message names username.
                val icUser = ViewBindings.findChildViewById<ImageView>(view, R.id.ic_user)
                if (icUser != null) {
                    missingId = R.id.name
                    val name = ViewBindings.findChildViewById<TextView>(view, R.id.name)
                    if (name != null) {
                        missingId = R.id.username
                        val username = ViewBindings.findChildViewById<TextView>(view, R.id.username)
                        if (username != null) {
                            val inflated = UserGroupItemBinding(view as ConstraintLayout, icUser, name, username)
                            return UserGroupFilterViewHolder(inflated)
                        }
                    }
                }
                // This is reached only when one of the three lookups returned null.
                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
            }

            DashboardFilterSelectType.SINGLE_DOCUMENT,
            DashboardFilterSelectType.MULTI_DOCUMENT -> {
                val inflater = LayoutInflater.from(group.context)

                // The document card is inflated through its binding's inflate, while the user and
                // text rows are built by hand here.
                DocumentCardBinding.inflate(inflater, group, false)
                    .let { inflated ->
                        DocumentFilterViewHolder(inflated)
                    }
            }

            else -> {
                // Any other select type falls back to a plain text row.
                val inflater = LayoutInflater.from(group.context)
                val view = inflater.inflate(R.layout.layout_text_item, group, false)
                Objects.requireNonNull(view, "rootView")
                // The layout root is itself the TextView, so the same view fills both binding
                // slots below; a root of any other type throws ClassCastException here.
                val textView = view as TextView

                TextItemBinding(textView, textView)
                    .let { inflated ->
                        TextFilterViewHolder(inflated)
                    }
            }
        }
    }
}

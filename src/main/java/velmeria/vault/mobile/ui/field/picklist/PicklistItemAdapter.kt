/*
 * Renders picklist rows in a RecyclerView, picking a title or checkbox layout from whether each
 * item's Either is Left or Right, and reports checkbox clicks through onItemClick; ListAdapter
 * diffs successive lists with PicklistItemDiffCallback.
 */
package velmeria.vault.mobile.ui.field.picklist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import databinding.PicklistItemBinding
import functional.Either
import velmeria.vault.mobile.ui.util.recyclerview.onRowClick

class PicklistItemAdapter(
  val onItemClick: (PicklistItem) -> Unit
) : ListAdapter<PicklistItem, BasePicklistViewHolder>(PicklistItemDiffCallback) {

  enum class ViewType(val type: Int) {
    TITLE(0),
    CHECKBOX(1)
  }

  override fun getItemViewType(position: Int): Int {
    // Options are shown as checkboxes, plain strings as section titles
    val viewType = when (getItem(position).item) {
      is Either.Right -> ViewType.CHECKBOX
      is Either.Left -> ViewType.TITLE
    }
    return viewType.type
  }

  override fun onBindViewHolder(
    holder: BasePicklistViewHolder,
    position: Int
  ) {
    holder.bind(getItem(position))
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): BasePicklistViewHolder {
    val inflater = LayoutInflater.from(parent.context)
    // Any view type other than TITLE gets a checkbox row, and only those rows get a click
    // listener, so title rows never call onItemClick.
    return if (viewType == ViewType.TITLE.type) {
      HeaderViewHolder(PicklistItemBinding.inflateTitle(inflater, parent, false))
    } else {
      PicklistItemViewHolder(
        PicklistItemBinding.inflateCheckbox(
          inflater,
          parent,
          false
        )
      )
        .apply {
          // The item is looked up by position at click time, so it comes from the list current
          // when the click happens.
          onRowClick { position: Int -> onItemClick(getItem(position)) }
        }
    }
  }
}

/*
 * Shows a list of ShareAction entries as checkable rows and reports row taps to an optional
 * callback. The callback given to the constructor is handed to every view holder in
 * onCreateViewHolder. onBindViewHolder wires each row's click to that callback with the item bound
 * at that position, and submitted lists are diffed through DIFF_CALLBACK.
 */
package velmeria.vault.mobile.ui.sharetovault.selectaction

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import velmeria.vault.mobile.databinding.ProgressButtonBinding

class ShareActionAdapter(

  private val onItemClick: ((ShareAction) -> Unit)? = null
) : ListAdapter<ShareAction, ShareActionAdapter.ShareActionViewHolder>(DIFF_CALLBACK) {

  /**
   * Every field and the click listener are set again on each bind, so a recycled row never keeps
   * the previous item's check state or click target.
   */
  override fun onBindViewHolder(holder: ShareActionViewHolder, position: Int) {
      val item = getItem(position)
      with(holder.binding) {
        select.isChecked = item.checked
        label.text = item.label
        description.text = item.description
        root.setOnClickListener {
            // With a null callback the tap is ignored.
            holder.onItemClick?.invoke(item)
        }
      }
    }

    class ShareActionViewHolder(val binding: ProgressButtonBinding, val onItemClick: ((ShareAction) -> Unit)?) : RecyclerView.ViewHolder(binding.root)

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareActionViewHolder {

        val binding = ProgressButtonBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )


        return ShareActionViewHolder(binding, onItemClick)
    }

    companion object {
        /**
         * Rows are matched by id first, and a matched row is redrawn only when == reports a
         * difference. For example, two entries with the same id whose checked value goes from
         * false to true are treated as one row that is redrawn.
         */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ShareAction>() {
            override fun areItemsTheSame(oldItem: ShareAction, newItem: ShareAction): Boolean {
                // items are the same if they have the same ID
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: ShareAction, newItem: ShareAction): Boolean {
              return oldItem == newItem
            }
        }
    }
}

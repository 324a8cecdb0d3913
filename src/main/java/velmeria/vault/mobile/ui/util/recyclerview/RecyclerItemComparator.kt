package velmeria.vault.mobile.ui.util.recyclerview

import android.annotation.SuppressLint
import androidx.recyclerview.widget.DiffUtil

/** Items are the same when their [key]s match; their contents when the items are equal. */
class RecyclerItemComparator<T : Any, K>(private val key: (T) -> K) : DiffUtil.ItemCallback<T>() {
    override fun areItemsTheSame(oldItem: T, newItem: T) = key(oldItem) == key(newItem)

    @SuppressLint("DiffUtilEquals")
    override fun areContentsTheSame(oldItem: T, newItem: T) = oldItem == newItem
}

/*
 * Shows exactly one row of a fixed view type, built from the caller's viewCreator, and runs onBind
 * whenever that row is tapped.
 */
package velmeria.vault.mobile.ui.util.recyclerview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class StaticItemAdapter(
    val viewType: Int,
    val viewCreator: (LayoutInflater, ViewGroup, Boolean) -> ViewBinding,
    val onBind: (() -> Unit)?) : RecyclerView.Adapter<StaticItemViewHolder<*>>() {
    /**
     * Every position reports the type given to the constructor.
     */
    override fun getItemViewType(position: Int): Int = viewType

    override fun onBindViewHolder(holder: StaticItemViewHolder<*>, position: Int) {
        // The single item is static; nothing to bind
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StaticItemViewHolder<*> {
        val holder = StaticItemViewHolder(viewCreator(LayoutInflater.from(parent.context), parent, false))
        // The click handler is attached once, when the holder is created, because onBindViewHolder
        // does nothing; a null onBind makes the tap a no-op.
        holder.onRowClick { onBind?.invoke() }
        return holder
    }

    override fun getItemCount(): Int = 1
}

/*
 * A ViewHolder over any view binding: the binding's root is the item view, and the binding is kept
 * for reaching the row's views.
 */
package velmeria.vault.mobile.ui.util.recyclerview

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

class StaticItemViewHolder<VB : ViewBinding>(val binding: VB) : RecyclerView.ViewHolder(binding.root)

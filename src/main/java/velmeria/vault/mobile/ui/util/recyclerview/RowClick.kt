package velmeria.vault.mobile.ui.util.recyclerview

import androidx.recyclerview.widget.RecyclerView

/** Row click with the holder's adapter position; a row no longer bound is ignored. */
fun RecyclerView.ViewHolder.onRowClick(onClick: (Int) -> Unit) = itemView.setOnClickListener {
    bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let(onClick)
}

/*
 * Holds a load-state row and exposes its error text and progress indicator from the binding, for
 * an adapter to show or hide.
 */
package velmeria.vault.mobile.ui.util.recyclerview

import androidx.recyclerview.widget.RecyclerView
import databinding.LoadStateLayoutBinding

class LoadStateViewHolder(binding: LoadStateLayoutBinding) : RecyclerView.ViewHolder(binding.root) {
    val errorText = binding.errorText
    val progressIndicator = binding.progressIndicator
}

/*
 * Keeps the picklist's picks and search text in one LiveData UiState and supplies the RecyclerView
 * parts that draw its rows. Each pick or search replaces that state with a copy, so observers
 * always receive a new value. A row wraps either the header string (Left) or an option (Right).
 * The diff callback matches rows by option key, and each view holder casts the row's view and
 * Either side to the kind it draws.
 */
package velmeria.vault.mobile.ui.field.picklist

import android.os.Bundle
import android.view.View
import android.widget.CheckedTextView
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavArgs
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import databinding.PicklistItemBinding
import functional.Either
import velmeria.vault.mobile.common.util.KeyLabel
import java.io.Serializable

/** The picklist screen's argument: its header row, its title and its options. */
data class PicklistOptions(val header: String, val title: String, val options: List<KeyLabel<String>>) : Serializable

/**
 * The bundle must carry a PicklistOptions under "options", or the cast in fromBundle fails.
 */
data class MultiselectPicklistFragmentArgs(val options: PicklistOptions) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = MultiselectPicklistFragmentArgs(bundle.getSerializable("options") as PicklistOptions)
    }
}

/** The picks and the search of [args]' options, kept on the device. */
class PicklistViewModelImpl(args: PicklistOptions) : PicklistViewModel() {
    override val options = args.options
    /**
     * Starts from a non-null UiState, so the !! reads below never meet null.
     */
    override val uiState = MutableLiveData(UiState())

    override fun setItemSelected(option: KeyLabel<String>, selected: Boolean) {
        val state = uiState.value!!
        // Adds the key when selected and removes it otherwise; picking then unpicking option "a"
        // leaves selectedKeys as it was.
        uiState.value = state.copy(selectedKeys = if (selected) state.selectedKeys + option.key else state.selectedKeys - option.key)
    }

    override fun search(searchText: String?) {
        // A null search text is stored as is.
        uiState.value = uiState.value!!.copy(searchText = searchText)
    }
}

/** A row: the header (Left) or an option (Right), with whether it is picked. */
data class PicklistItem(val item: Either<String, KeyLabel<String>>, val isSelected: Boolean) {
    /**
     * Only valid on option rows; on a header row the cast fails.
     */
    fun option() = (item as Either.Right).value
}

object PicklistItemDiffCallback : DiffUtil.ItemCallback<PicklistItem>() {
    /**
     * Header rows give a null key on both sides, so a header matches only another header and never
     * an option.
     */
    override fun areItemsTheSame(oldItem: PicklistItem, newItem: PicklistItem) =
        (oldItem.item as? Either.Right)?.value?.key == (newItem.item as? Either.Right)?.value?.key

    /**
     * Compares the whole row, so a change in isSelected alone counts as changed content.
     */
    override fun areContentsTheSame(oldItem: PicklistItem, newItem: PicklistItem) = oldItem == newItem
}

abstract class BasePicklistViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    abstract fun bind(item: PicklistItem)
}

class HeaderViewHolder(private val binding: PicklistItemBinding) : BasePicklistViewHolder(binding.root) {
    /**
     * Assumes the row's root view is a TextView and the row is a Left.
     */
    override fun bind(item: PicklistItem) {
        (binding.root as TextView).text = (item.item as Either.Left).value
    }
}

class PicklistItemViewHolder(private val binding: PicklistItemBinding) : BasePicklistViewHolder(binding.root) {
    override fun bind(item: PicklistItem) {
        (binding.root as CheckedTextView).apply {
            text = item.option().label
            isChecked = item.isSelected
        }
    }
}

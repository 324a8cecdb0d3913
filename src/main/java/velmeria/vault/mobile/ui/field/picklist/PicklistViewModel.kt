/*
 * Sets the contract the picklist screen relies on: an options list, observable UiState holding
 * selected keys and search text, and calls to change them.
 */
package velmeria.vault.mobile.ui.field.picklist

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import velmeria.vault.mobile.common.util.KeyLabel

/** A ViewModel that provides the picklist [options] and the current [uiState]. */
abstract class PicklistViewModel : ViewModel() {
  data class UiState(
    val selectedKeys: Set<String> = emptySet(),
    val searchText: String? = null
  )

  abstract val uiState: LiveData<UiState>

  abstract val options: List<KeyLabel<String>>

  abstract fun setItemSelected(
    option: KeyLabel<String>,
    selected: Boolean
  )

  abstract fun search(searchText: String?)
}

/*
 * Shows a bottom sheet of radio buttons for the vault sort order, checked from the stored
 * preference, and closes as soon as a choice is made. On dismiss, the dialog hands the group, the
 * preferences and itself to VaultSwitcherDismissListener. VaultSwitcherSortListener forwards a
 * chosen strategy to the switcher view.
 */
package velmeria.vault.mobile.ui.main.vaultswitcher

import android.content.Context
import android.widget.RadioGroup
import androidx.annotation.StringRes
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.coredataapi.vault.VaultSortingStrategy
import velmeria.vault.mobile.ui.view.BaseBottomSheetDialog

/** The vault lists' sort order; a choice closes the dialog, which keeps it in the sort preference and reports it. */
internal class VaultSwitcherFilterDialog(context: Context) :
    BaseBottomSheetDialog(context, R.layout.layout_vault_switcher_filter_dialog) {
    var onStrategySelected: ((VaultSortingStrategy) -> Unit)? = null

    enum class SortViewChoice(val viewID: Int, val strategy: VaultSortingStrategy, @StringRes val label: Int) {
        LastLoginTimeFirstChoice(R.id.sort_last_login, VaultSortingStrategy.LastLoginTimeFirst, R.string.vault_sort_last_login),
        NameAToZChoice(R.id.sort_name, VaultSortingStrategy.NameAToZ, R.string.vault_sort_name),
    }

    init {
        val prefs = context.getSharedPreferences(getString(R.string.pref_vault_switcher_filter), Context.MODE_PRIVATE)
        val stored = prefs.getString(getString(R.string.pref_vault_switcher_filter_key_sort), null)
        val group = contentView.findViewById<RadioGroup>(R.id.sorting_strategy)
        // The stored value is matched against strategy names; an absent or unmatched value checks
        // the last-login choice.
        group.check((SortViewChoice.values().firstOrNull { it.strategy.name == stored } ?: SortViewChoice.LastLoginTimeFirstChoice).viewID)
        // Set after the initial check, so checking the stored choice does not close the dialog at
        // once.
        group.setOnCheckedChangeListener { _, _ -> dismiss() }
        setOnDismissListener(VaultSwitcherDismissListener(group, prefs, this))
    }

    fun getString(@StringRes id: Int): String = context.getString(id)
}

/** Hands the filter dialog's choice to the switcher's sort listener. */
class VaultSwitcherSortListener(private val view: VaultSwitcherView) : (VaultSortingStrategy) -> Unit {
    override fun invoke(strategy: VaultSortingStrategy) = view.onSortingStrategyChange(strategy)
}

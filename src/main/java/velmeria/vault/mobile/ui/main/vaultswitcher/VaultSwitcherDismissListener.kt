/*
 * Handles the dismissal of two different dialogs with one listener class. Its collaborators are
 * kept as untyped fields, and onDismiss casts them back according to kind. Only the two public
 * constructors set kind, so each kind always gets the field types it expects.
 */
package velmeria.vault.mobile.ui.main.vaultswitcher

import android.content.DialogInterface
import android.content.SharedPreferences
import android.widget.RadioGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.view.BaseBottomSheetDialog

/**
 * Kind 0 stores the sort strategy picked in the filter dialog,
 * kind 1 stops observing and notifies the dialog's dismiss callback.
 */
internal class VaultSwitcherDismissListener private constructor(
    val kind: Int,
    val source: Any,
    val store: Any,
    val owner: Any
) : DialogInterface.OnDismissListener {

    /**
     * Makes a kind 0 listener: source is the picker, store is the preferences, and owner is the
     * filter dialog.
     */
    constructor(strategyPicker: RadioGroup, prefs: SharedPreferences, dialog: VaultSwitcherFilterDialog) :
        this(0, strategyPicker, prefs, dialog)

    /**
     * Makes a kind 1 listener: source is the LiveData, store is its observer, and owner is the
     * sheet whose onDismiss callback runs.
     */
    constructor(source: LiveData<*>, observer: Observer<*>, owner: BaseBottomSheetDialog) :
        this(1, source, observer, owner)

    @Suppress("UNCHECKED_CAST")
    override fun onDismiss(di: DialogInterface?) {
        when (kind) {
            0 -> {
                val strategyPicker = source as RadioGroup
                val prefs = store as SharedPreferences
                val dialog = owner as VaultSwitcherFilterDialog
                // A RadioGroup reports -1 when no button is checked.
                val checkedId = strategyPicker.checkedRadioButtonId
                // The !! throws when no SortViewChoice has the checked id, for example -1 when
                // nothing is selected.
                val choice = VaultSwitcherFilterDialog.SortViewChoice.values().firstOrNull { it.viewID == checkedId }!!
                val strategy = choice.strategy
                val editor = prefs.edit()
                // The strategy is stored by its enum name, under a key read from resources.
                editor.putString(dialog.getString(R.string.pref_vault_switcher_filter_key_sort), strategy.name)
                // apply writes in the background, so the callback below does not wait for the
                // write to finish.
                editor.apply()
                dialog.onStrategySelected?.invoke(strategy)
            }
            else -> {
                (source as LiveData<Any?>).removeObserver(store as Observer<Any?>)
                // The callback is read once into a local, so the null check and the call use the
                // same value.
                val onDismiss = (owner as BaseBottomSheetDialog).onDismiss
                if (onDismiss != null) {
                    onDismiss.invoke()
                }
            }
        }
    }
}

/*
 * Routes a click on a VaultSwitcherView according to the kind number fixed when the listener is
 * made. Kinds 0 and 1 both run the view's primary callback, kind 2 runs the secondary callback,
 * and kind 3 navigates to app settings. Any other value opens the sort filter dialog.
 */
package velmeria.vault.mobile.ui.main.vaultswitcher

import android.view.View
import androidx.navigation.ActionOnlyNavDirections
import com.velmeria.vault.mobile.limited.R

class VaultSwitcherClickListener(val view: VaultSwitcherView, val kind: Int) : View.OnClickListener  {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // A null callback makes the click do nothing.
                view.onPrimaryClick?.let { onClick ->
                    onClick()
                }
            }
            1 -> {
                view.onPrimaryClick?.let { onClick ->
                    onClick()
                }
            }
            2 -> {
                view.onSecondaryClick?.let { onClick ->
                    onClick()
                }
            }
            3 -> {
                view.onNavigate(ActionOnlyNavDirections(R.id.openAppSettings))
            }
            else -> {
                val context = view.context
                val dialog = VaultSwitcherFilterDialog(context)
                // The strategy picked in the dialog is passed back to this same view.
                dialog.onStrategySelected = VaultSwitcherSortListener(view)
                dialog.show()
            }
        }
    }
}

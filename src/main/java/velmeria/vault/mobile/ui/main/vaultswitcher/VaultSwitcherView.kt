/*
 * Inflates the drawer's switcher layout into itself and rebuilds one row per vault on each
 * setVaults call. The host registers callbacks through the setters and the two public vars. Rows
 * call those stored lambdas directly, and the fixed buttons hand this view and a code to
 * VaultSwitcherClickListener. An action whose callback is unset does nothing. Sort and navigation
 * also arrive from outside through onSortingStrategyChange and onNavigate.
 */
package velmeria.vault.mobile.ui.main.vaultswitcher

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.NavDirections
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.coredataapi.vault.VaultInfo
import velmeria.vault.mobile.coredataapi.vault.VaultSortingStrategy

/** The drawer's vault switcher: the user's vaults (tap: switch; icon: push on/off), their count, sort order, help, app settings, logout. */
class VaultSwitcherView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /** Logout. */
    var onPrimaryClick: (() -> Unit)? = null
    /** Help. */
    var onSecondaryClick: (() -> Unit)? = null
    private var onNavigation: ((NavDirections) -> Unit)? = null
    private var onSort: ((VaultSortingStrategy) -> Unit)? = null
    private var onSwitch: ((VaultInfo) -> Unit)? = null
    private var onPush: ((Int, Boolean) -> Unit)? = null
    private val list: LinearLayout

    init {
        orientation = VERTICAL
        inflate(context, R.layout.layout_vault_switcher, this)
        list = findViewById(R.id.vault_switcher_list)
        findViewById<View>(R.id.vault_switcher_logout).setOnClickListener(VaultSwitcherClickListener(this, 0))
        findViewById<View>(R.id.vault_switcher_help).setOnClickListener(VaultSwitcherClickListener(this, 2))
        findViewById<View>(R.id.vault_switcher_settings).setOnClickListener(VaultSwitcherClickListener(this, 3))
        findViewById<View>(R.id.vault_switcher_sort).setOnClickListener(VaultSwitcherClickListener(this, 4))
    }

    fun setVaults(vaults: List<VaultSwitcherItem>) {
        // Clears the old rows first, so a repeated call replaces the list instead of appending to
        // it.
        list.removeAllViews()
        vaults.forEach { item ->
            val row = LayoutInflater.from(context).inflate(R.layout.layout_vault_switcher_item, list, false)
            // The activated state marks the open vault's row.
            row.isActivated = item.isActive
            row.findViewById<TextView>(R.id.vault_name).text = item.vault.name
            row.setOnClickListener { onSwitch?.invoke(item.vault) }
            row.findViewById<ImageView>(R.id.vault_push).apply {
                setImageResource(if (item.isPushEnabled) R.drawable.ic_push_turn_on else R.drawable.ic_push_turn_off)
                // Uses the flag captured when the row was built: a vault shown with push on sends
                // (id, false). The icon changes only when setVaults runs again with new data.
                setOnClickListener { onPush?.invoke(item.vault.id, !item.isPushEnabled) }
            }
            list.addView(row)
        }
    }

    fun setCount(context: Context, count: Int?) {
        // A null count is shown as 0.
        findViewById<TextView>(R.id.vault_switcher_count).text = context.getString(R.string.vault_switcher_count, count ?: 0)
    }

    fun setSortingStrategy(strategy: VaultSortingStrategy) {
        // Every strategy passed here must have a SortViewChoice, since first throws otherwise.
        findViewById<TextView>(R.id.vault_switcher_sort).setText(
            VaultSwitcherFilterDialog.SortViewChoice.values().first { it.strategy == strategy }.label)
    }

    /**
     * Same field as the public onPrimaryClick, so either way of setting it replaces the other.
     */
    fun setOnLogoutListener(listener: () -> Unit) { onPrimaryClick = listener }
    fun setOnHelpListener(listener: () -> Unit) { onSecondaryClick = listener }
    fun setOnSortingStrategyChangeListener(listener: (VaultSortingStrategy) -> Unit) { onSort = listener }
    fun setNavigationHandler(handler: (NavDirections) -> Unit) { onNavigation = handler }
    fun setOnVaultSwitchListener(listener: (VaultInfo) -> Unit) { onSwitch = listener }
    fun setOnNotificationStateChangeListener(listener: (vaultId: Int, isEnabled: Boolean) -> Unit) { onPush = listener }

    /**
     * A call made before a handler is set does nothing.
     */
    fun onNavigate(directions: NavDirections) { onNavigation?.invoke(directions) }
    fun onSortingStrategyChange(strategy: VaultSortingStrategy) { onSort?.invoke(strategy) }
}

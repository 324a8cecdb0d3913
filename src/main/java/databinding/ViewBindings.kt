/*
 * Binds the main activity's layout. bind treats the given root as the navigation drawer and finds
 * the top bar, the drawer content and the vault switcher under it by id.
 */
package databinding

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.main.vaultswitcher.VaultSwitcherView
import velmeria.vault.mobile.ui.view.ToolbarLayout

/** The binding of the main activity's layout, activity_main. */
class ViewBindings(
    val navigationVaultDrawer: DrawerLayout,
    val topBar: ToolbarLayout,
    val drawerContent: View,
    val vaultSwitcher: VaultSwitcherView,
) : ViewBinding {
    /**
     * The drawer is itself the root, so no separate root field is kept.
     */
    override fun getRoot() = navigationVaultDrawer

    companion object {
        @JvmStatic
        fun bind(view: View) = ViewBindings(
            view as DrawerLayout, view.findViewById(R.id.top_bar), view.findViewById(R.id.drawer_content), view.findViewById(R.id.vault_switcher),
        )
    }
}

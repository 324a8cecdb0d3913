package velmeria.vault.mobile.ui.util

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.velmeria.vault.mobile.limited.R
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import remote.RemoteService
import session.VaultSessionProvider
import velmeria.vault.mobile.navigation.NavigationConfig

/**
 * A screen of the open vault. Its view is set up in [onAppInitialized] once the app has the vault;
 * work that needs the vault before then waits in [runWhenInitialized]. The view model factory is
 * the subclass's, for its view models.
 */
abstract class AppStateFragment(
    @LayoutRes layout: Int,
    @Suppress("UNUSED_PARAMETER") viewModelFactory: ViewModelProvider.Factory? = null,
) : Fragment(layout), NavigationConfig {
    private var initialized = false
    private val pending = mutableListOf<() -> Unit>()

    open fun onAppInitialized(view: View, savedInstanceState: Bundle?) = Unit

    open fun onRefresh() = Unit

    /** The top bar's setup that every screen of the vault shares; a screen's setupToolbar adds to it. */
    open fun updateToolbar(toolbarOperator: velmeria.vault.mobile.navigation.ToolbarOperator) = Unit

    /** Runs [action] on the top bar once the bar has set itself up for this screen. */
    fun postToolbarAction(action: () -> Unit) {
        requireActivity().window.decorView.post(action)
    }

    /** Opens the drawer, or closes it when open. */
    val toggleDrawerListener = View.OnClickListener {
        val drawer = requireActivity().findViewById<DrawerLayout>(R.id.navigation_vault_drawer)
        if (drawer.isDrawerOpen(GravityCompat.START)) drawer.closeDrawer(GravityCompat.START) else drawer.openDrawer(GravityCompat.START)
    }

    /** The vault server. */
    fun vaultService(): RemoteService = VaultSessionProvider.get(this).remoteService

    /** Runs [block] now if the view is set up for the vault, else once it is. */
    fun runWhenInitialized(block: () -> Unit) {
        if (initialized) block() else pending += block
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val container = VaultSessionProvider.get(this)
        viewLifecycleOwner.lifecycleScope.launch {
            container.sessionState.first { container.userSession?.navGraphScope != null }
            initialized = true
            onAppInitialized(view, savedInstanceState)
            pending.toList().also { pending.clear() }.forEach { it() }
        }
    }

    override fun onDestroyView() {
        initialized = false
        pending.clear()
        super.onDestroyView()
    }
}

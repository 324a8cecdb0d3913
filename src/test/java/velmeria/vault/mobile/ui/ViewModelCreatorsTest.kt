/*
 * Checks the three view-model delegates (createAppViewModel, createVaultViewModel and
 * createNavGraphViewModel) by hosting small fragments in a Robolectric activity. Each fragment's
 * factory stores its lambda receiver in Model.scope. A test can therefore tell which container
 * built the model: the app container, an open vault's NavGraphScope, or the scope shared by a
 * navigation graph's screens. openVault builds and sets a user container and saves a session, so
 * the vault scope exists before the vault-level delegates are read.
 */
package velmeria.vault.mobile.ui

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.navigation.createGraph
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.fragment
import androidx.navigation.navigation
import container.NavGraphScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import userinfo.UserInfo
import vaultsession.VaultSession
import velmeria.vault.mobile.VaultApplication
import velmeria.vault.mobile.di.container.UserContainerDependencies
import velmeria.vault.mobile.di.container.UserContainerImpl
import velmeria.vault.mobile.di.container.VaultContainerManagerImpl
import velmeria.vault.mobile.session.VaultAuthenticatorImp
import velmeria.vault.mobile.util.navigateSafe

@RunWith(RobolectricTestRunner::class)
class ViewModelCreatorsTest {
    /**
     * scope records the receiver of the factory lambda, so a test can check which container built
     * the model.
     */
    class Model(val handle: SavedStateHandle, val scope: Any) : ViewModel()

    class AppFragment : Fragment() {
        /**
         * The receiver here is the app container, and the fragment's SavedStateHandle is passed
         * in, which is how a fragment argument reaches handle.
         */
        val vm: Model by createAppViewModel { Model(it, this) }
    }

    class VaultFragment : Fragment() {
        val vm: Model by createVaultViewModel { Model(it.savedStateHandle, this) }
    }

    class GraphFragment : Fragment() {
        /**
         * The model is scoped to graph GRAPH, and the bundle lambda supplies the graph's
         * arguments, which is where documentId 5 comes from.
         */
        val vm: Model by createNavGraphViewModel(null, GRAPH, { bundleOf("documentId" to 5L) }) { Model(it.savedStateHandle, this) }
    }

    private val app get() = RuntimeEnvironment.getApplication() as VaultApplication
    private val container get() = app.getAppContainer()

    /** Signs alex in to vault 3 the way the session does, without the server. */
    private fun openVault(): NavGraphScope {
        val c = container
        // Built by hand from the app container's own services; nothing here contacts a server.
        val user = UserContainerImpl(
            VaultContainerManagerImpl(c), c, c, c, "alex", UserInfo(1001, "alex"),
            UserContainerDependencies(c, c, c, c.databaseService(), c.fileService(), VaultAuthenticatorImp(c, c), c.dataStore()),
            c.security(), c.dataStore(),
        )
        // Setting the container on userContainerManager makes it the current user for the
        // delegates.
        c.userContainerManager.set(user)
        // Saving a vault 3 session is what gives navGraphScope a value, and the return relies on
        // that value being set once save returns.
        runBlocking { user.sessionService().save(UserInfo(1001, "alex"), VaultSession(VaultSession.Vault(3, "Quality", "quality.example", "u"), emptyList())) }
        return user.navGraphScope!!
    }

    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    private fun <F : Fragment> add(fragment: F, args: Pair<String, Any>? = null): F {
        // With no pair, the fragment's arguments stay null rather than an empty bundle.
        fragment.arguments = args?.let { bundleOf(it) }
        activity.supportFragmentManager.beginTransaction().add(fragment, null).commitNow()
        return fragment
    }

    @Test
    fun appViewModelIsBuiltFromTheAppContainerPerFragment() {
        val first = add(AppFragment(), "vaultId" to 3)
        assertSame(container, first.vm.scope)
        assertEquals(3, first.vm.handle.get<Int>("vaultId"))
        // Reading the delegate twice gives the same model, while a second fragment gets its own.
        assertSame(first.vm, first.vm)
        assertNotSame(first.vm, add(AppFragment()).vm)
    }

    @Test
    fun vaultViewModelNeedsAnOpenVault() {
        // With no vault open, the delegate throws on its first read, and runCatching captures the
        // message.
        val error = runCatching { add(VaultFragment()).vm }.exceptionOrNull()
        assertEquals("Vault is not ready.", error?.message)
        val vault = openVault()
        assertSame(vault, add(VaultFragment()).vm.scope)
    }

    @Test
    fun navGraphViewModelIsSharedByTheGraphsScreens() {
        openVault()
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, host).commitNow()
        val nav = host.navController
        // The root graph 1 starts at nested graph GRAPH, which starts at fragment 2, so fragment 2
        // shows first and fragment 4 is its only other screen.
        nav.graph = nav.createGraph(1, GRAPH) {
            navigation(GRAPH, 2) {
                fragment<GraphFragment>(2)
                fragment<GraphFragment>(4)
            }
        }
        // Pending transactions run first, so the fragment that navigation just created is the
        // primary one.
        fun shown() = host.childFragmentManager.run { executePendingTransactions(); primaryNavigationFragment as GraphFragment }
        val first = shown()
        assertEquals(5L, first.vm.handle.get<Long>("documentId"))
        nav.navigate(4)
        val second = shown()
        assertNotSame(first, second)
        // Two different fragments in the same nested graph receive one model instance.
        assertSame(first.vm, second.vm)
        // For an id the graph does not contain, navigateSafe returns false instead of navigating.
        assertFalse(nav.navigateSafe(99))
    }

    companion object {
        const val GRAPH = 10
    }
}

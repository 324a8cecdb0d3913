/*
 * Exercises the vault switcher and vault selector for a user restored into vault 3 through signIn.
 * Each check builds a fresh VaultSwitcherViewModel from the app container through
 * VaultViewModelFactory. A second model made after a change therefore shows what was kept, not
 * what one instance holds in memory. Tests drive the sort dialog, vault switches, per-vault push
 * settings, and the selector fragment's checked row and returned result through real views or
 * view-model calls, and they wait with until for the asynchronous results.
 */
package velmeria.vault.mobile.ui

import access.GeneralRelease
import access.NoMobileTabs
import apierrors.NoAccessError
import android.view.View
import android.widget.CheckBox
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import errors.ErrorResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.coredataapi.vault.VaultInfo
import velmeria.vault.mobile.ui.main.vaultswitcher.VaultSwitcherView
import velmeria.vault.mobile.ui.main.vaultswitcher.VaultSwitcherViewModel
import velmeria.vault.mobile.ui.main.vaultswitcher.VaultViewModelFactory

class VaultsTest : AppTest() {
    /**
     * One plain activity, built on first use, hosts the switcher view, its dialog, and the
     * selector's nav host.
     */
    private val host by lazy { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() }

    /** alex in vault 3 (of 3, 7, 11 and 12), restored as at a start. */
    private fun signIn() {
        storeSession(3)
        container.sessionManager().startUserSession(container)
        until { container.userSession?.navGraphScope != null }
    }

    /**
     * Each call makes a new view model, so comparing two of them separates state stored outside
     * the model from state held by one instance.
     */
    private fun switcher() = VaultViewModelFactory(container).create(VaultSwitcherViewModel::class.java)

    /**
     * getVaults fills asynchronously; waiting for a non-empty list keeps names from being read
     * from a null or empty value.
     */
    private fun names(vm: VaultSwitcherViewModel): List<String> {
        until { !vm.getVaults().value.isNullOrEmpty() }
        return vm.getVaults().value!!.map { it.vault.name }
    }

    @Test
    fun theSortOrderReordersTheSwitcherAndIsKept() {
        signIn()
        val vm = switcher()
        // Before any choice, the switcher lists the vaults in its default order, not by name.
        assertEquals(listOf("Quality", "Clinical", "Archive", "Legacy"), names(vm))
        // The view is built outside any screen, so it is wired to the view model by hand; the
        // radio choice made in the dialog opened by the sort button must reach setSortingStrategy.
        val view = VaultSwitcherView(host, null).apply { setOnSortingStrategyChangeListener(vm::setSortingStrategy) }
        view.findViewById<View>(R.id.vault_switcher_sort).performClick()
        ShadowDialog.getLatestDialog().findViewById<RadioGroup>(R.id.sorting_strategy).check(R.id.sort_name)
        val byName = listOf("Archive", "Clinical", "Legacy", "Quality")
        assertEquals(byName, names(vm))
        // A new switcher showing the same by-name order proves the strategy was stored, not only
        // applied to vm.
        assertEquals(byName, names(switcher()))
    }

    @Test
    fun aSwitchAnswersTheServersReasonOrOpensTheVault() {
        signIn()
        val vm = switcher()
        // Only the id matters here, so the other VaultInfo fields are left blank; errorOrNull
        // gives null when the switch succeeds.
        fun switch(id: Int) = runBlocking { vm.switchVault(VaultInfo(id, "", "", null)) }.errorOrNull()
        assertEquals(ErrorResult.Known.Reason(NoMobileTabs), switch(11))
        assertEquals(ErrorResult.Known.Reason(GeneralRelease), switch(12))
        // Vault 9 is not one of the user's four vaults, so it fails as an API error rather than
        // with a known reason.
        assertEquals(ErrorResult.Api.Failure(NoAccessError), switch(9))
        // None of the three refused switches moved the scope off vault 3.
        assertEquals(3, container.userSession!!.navGraphScope!!.vaultId)
        assertNull(switch(7))
        assertEquals(7, container.userSession!!.navGraphScope!!.vaultId)
        // A successful switch moves both the navigation scope and the repository's active vault,
        // and the switcher then marks only Clinical, vault 7, as active.
        assertEquals(7, container.vaultRepository.activeVault()!!.vaultId)
        assertEquals(listOf("Clinical"), vm.getVaults().value!!.filter { it.isActive }.map { it.vault.name })
    }

    @Test
    fun pushOffForAVaultIsKeptByTheServer() {
        signIn()
        val vm = switcher()
        names(vm)
        vm.setNotificationEnabled(7, false)
        // True only once vault 7 is listed with push off; a null list or a missing vault gives
        // false, so until keeps polling.
        fun pushOff(model: VaultSwitcherViewModel) = model.getVaults().value?.firstOrNull { it.vault.id == 7 }?.isPushEnabled == false
        until { pushOff(vm) }
        val again = switcher() // made after the server took the change
        until { pushOff(again) }
    }

    @Test
    fun theSelectorChecksTheSelectedVaultAndReturnsTheChosenOne() {
        signIn()
        val navHost = NavHostFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, navHost).commitNow()
        val nav = navHost.navController
        // The start destination is replaced so the graph opens straight on the selector, and
        // selectedVaultId 7 tells the selector which row to check.
        nav.graph = nav.navInflater.inflate(R.xml.main_graph).apply { setStartDestination(R.id.vaultSelectFragment) }
        nav.navigate(R.id.vaultSelectFragment, bundleOf("selectedVaultId" to 7))
        fun list() = host.findViewById<RecyclerView>(R.id.vault_list)
        // All four of the user's vaults must be bound as rows before one can be looked up by its
        // name.
        until { list()?.childCount == 4 }
        fun row(name: String) = list().children.first { it.findViewById<TextView>(R.id.vault_name).text == name }
        assertTrue(row("Clinical").findViewById<CheckBox>(R.id.select).isChecked)
        assertFalse(row("Quality").findViewById<CheckBox>(R.id.select).isChecked)
        row("Quality").performClick()
        // Clicking a row hands its vault id back through the savedStateHandle of the entry that is
        // current afterwards, and the Quality row is vault 3.
        until { nav.currentBackStackEntry?.savedStateHandle?.get<Int>("selectedVaultId") == 3 }
    }
}

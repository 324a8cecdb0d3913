/*
 * Drives MainActivity's drawer and top bar against the local VaultServer: the drawer button and up
 * arrow, app settings, switching vaults, a refused vault and logout. Each test signs alex in with
 * storeSession, launches the activity, and polls with until while the server answers on its own
 * threads. startInVault7 waits until the session's scope is vault 7 before opening the drawer.
 */
package velmeria.vault.mobile.navigation

import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.velmeria.vault.mobile.limited.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import velmeria.vault.mobile.AppTest

/** The drawer's vault switcher, from MainActivity against the stand-in; alex starts in vault 7. */
class ShellTest : AppTest() {
    private val drawer get() = activity.findViewById<DrawerLayout>(R.id.navigation_vault_drawer)

    private fun startInVault7() {
        storeSession()
        launch()
        until { container.userSession?.navGraphScope?.vaultId == 7 }
        drawer.openDrawer(GravityCompat.START)
    }

    /**
     * Polls until a bound row shows the given vault name, since the list may fill after the drawer
     * opens. A name that never appears makes until throw.
     */
    private fun row(name: String): View {
        val list = activity.findViewById<android.view.ViewGroup>(R.id.vault_switcher_list)
        until { list.children.any { it.findViewById<TextView>(R.id.vault_name).text == name } }
        return list.children.first { it.findViewById<TextView>(R.id.vault_name).text == name }
    }

    /**
     * Takes the toolbar's first ImageButton child as its navigation button. It toggles the drawer
     * on the library screen and acts as the up arrow on the document screen.
     */
    private fun clickNavigationIcon() = activity.navigationUiManager.getTopBar().toolbar.children.first { it is ImageButton }.performClick()

    @Test
    fun theDrawerButtonOpensTheDrawerAndTheUpArrowLeavesTheDocumentScreen() {
        storeSession()
        launch()
        until { navController.currentDestination?.id == R.id.libraryFragment }
        clickNavigationIcon()
        // the drawer slides open as frames are drawn: computeScroll stands for the drawing that Robolectric skips
        until { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); drawer.computeScroll(); drawer.isDrawerOpen(GravityCompat.START) }
        // The drawer is closed without animation so it is already shut before the navigation that
        // follows.
        drawer.closeDrawer(GravityCompat.START, false)
        navController.navigate(R.id.toDocumentViewer, bundleOf("documentVersionId" to "101_1_0"))
        until { navController.currentDestination?.id == R.id.documentFragment }
        clickNavigationIcon()
        until { navController.currentDestination?.id == R.id.libraryFragment }
    }

    @Test
    fun appSettingsOpensTheSystemsSettingsOfTheApp() {
        startInVault7()
        activity.findViewById<View>(R.id.vault_switcher_settings).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The intent must target this app's own package URI, not just the settings screen.
        assertEquals("package:${activity.packageName}", intent.dataString)
    }

    @Test
    fun switchingVaultFromTheDrawerOpensItsHomeAndTitle() {
        startInVault7()
        until { activity.navigationUiManager.getTopBar().toolbar.title == "Clinical" }
        row("Quality").performClick()
        // The switch counts as done only once both the session's scope and the stored active vault
        // are vault 3.
        until { container.userSession!!.navGraphScope?.vaultId == 3 }
        assertEquals(3, container.vaultRepository.activeVault()!!.vaultId)
        until { !drawer.isDrawerOpen(GravityCompat.START) && activity.navigationUiManager.getTopBar().toolbar.title == "Quality" }
    }

    @Test
    fun aVaultTheUserMayNotOpenShowsTheNoAccessDialogWithItsReason() {
        startInVault7()
        row("Archive").performClick()
        until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val message = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text
        assertEquals(activity.getString(R.string.no_access_no_mobile_tabs), message.toString())
        // A refused vault leaves the session in vault 7.
        assertEquals(7, container.userSession!!.navGraphScope?.vaultId)
    }

    @Test
    fun logoutFromTheDrawerReturnsToLogin() {
        startInVault7()
        activity.findViewById<View>(R.id.vault_switcher_logout).performClick()
        // Logout must clear the session and land on the login screen with its parameters, and the
        // drawer must be shut afterwards.
        until { container.userSession == null && loginRequested() }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
    }
}

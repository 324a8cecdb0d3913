/*
 * Drives app pages, web screens run inside app_page_graph, from the main activity with a restored
 * session. Helpers find the WebView in the SessionWebView shown by the nav host's last child
 * fragment, count app page graphs on the back stack, and fetch the JavaScript interface the page
 * registered. Tests can then post messages the way a page's script would. The tests check the
 * loaded address and session cookie, bridge navigation and back results, restoring state after
 * recreation, and that no update prompt appears.
 */
package velmeria.vault.mobile.ui.apppage

import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velmeria.vault.mobile.limited.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.ui.webview.SessionWebView

/** App pages, from MainActivity against the stand-in; alex in vault 7, whose task 705 routes to an app page. */
class AppPagesTest : AppTest() {
    /**
     * Gives null while the last fragment has no view or holds no single SessionWebView, so until
     * can keep polling without a crash.
     */
    private fun page() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last().view as? ViewGroup)
        ?.children?.filterIsInstance<SessionWebView>()?.singleOrNull()?.webView

    /**
     * Each open app page adds one app_page_graph entry, so the count tracks how deep the page
     * stack is.
     */
    private fun pages() = navController.currentBackStack.value.count { it.destination.id == R.id.app_page_graph }

    /**
     * Calling postMessage on this object acts as the page's own script would.
     */
    private fun bridge() = shadowOf(page()).getJavascriptInterface("VaultBridge") as VaultBridgeInterface

    private fun signedIn() {
        storeSession()
        launch()
        until { navController.currentDestination?.id == R.id.libraryFragment }
    }

    @Test
    fun aTaskWhoseRouteIsAnAppPageOpensItWithTheAddressAndSession() {
        signedIn()
        // Selecting the item switches to the task list, whose rows are then matched by their text.
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.workflowTaskListFragment
        val tasks = { activity.findViewById<RecyclerView>(R.id.task_recycler_view)?.children?.toList().orEmpty() }
        val tracker = { tasks().firstOrNull { row -> (row as? ViewGroup)?.children?.any { (it as? TextView)?.text == "Update the study tracker" } == true } }
        until { tracker() != null }
        tracker()!!.performClick()
        // The chromeless flag is added to the route's address before loading, so the expected
        // address includes it.
        val url = "https://clinical.example/app/study-tracker?ui-chromeless=true"
        until { navController.currentDestination?.id == R.id.appPageChildFragment && page()?.let { shadowOf(it).lastLoadedUrl } == url }
        val session = container.userSession!!.navGraphScope!!.session.vault.sessionId
        // The WebView's cookie for that address must carry the open vault's session id.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("${SessionWebView.SESSION_COOKIE}=$session"))
    }

    @Test
    fun aBridgeMessageOpensAChildPageAndBackFromItReturnsItsResult() {
        signedIn()
        navController.navigate(R.id.app_page_graph, bundleOf("pageUrl" to "https://clinical.example/app/study-tracker"))
        until { pages() == 1 && page() != null }
        // A navigate message opens a second app page at its url, again with the chromeless flag
        // added.
        bridge().postMessage("""{"type": "navigate", "url": "https://clinical.example/app/site?id=7", "data": "7"}""")
        until { pages() == 2 && page()?.let { shadowOf(it).lastLoadedUrl } == "https://clinical.example/app/site?id=7&ui-chromeless=true" }
        // A back message pops the child page, and the parent is then given JavaScript carrying a
        // BACK_NAVIGATE event with the data sent back.
        bridge().postMessage("""{"type": "back", "data": "saved"}""")
        until { pages() == 1 && shadowOf(page()).lastEvaluatedJavascript.orEmpty().contains("BACK_NAVIGATE") }
        assertTrue(shadowOf(page()).lastEvaluatedJavascript.contains(""""data":"saved""""))
    }

    @Test
    fun aRecreatedScreenRestoresThePageWithItsHistoryInsteadOfLoadingItAgain() {
        signedIn()
        navController.navigate(R.id.app_page_graph, bundleOf("pageUrl" to "https://clinical.example/app/study-tracker"))
        until { pages() == 1 && page() != null }
        // the page's history: its first address, then a link followed in it
        shadowOf(page()).run { pushEntryToHistory(lastLoadedUrl); pushEntryToHistory("https://clinical.example/app/site?id=7") }
        // Recreation must restore the WebView's saved state, because a fresh load would land on
        // the first address with no back history.
        controller.recreate()
        until { pages() == 1 && page() != null }
        assertEquals("https://clinical.example/app/site?id=7", page()!!.url)
        assertTrue(page()!!.canGoBack())
    }

    @Test
    fun theUpdatePromptStaysHiddenWhileTheStoreSaysUpToDate() {
        signedIn()
        // A pause and resume gives any resume-time prompt its chance to show; with the store up to
        // date, none should appear.
        controller.pause().resume()
        until { navController.currentDestination?.id == R.id.libraryFragment }
        // never_button belongs to the update prompt, so its absence shows that no prompt is up.
        assertNull(ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.never_button))
        assertEquals(R.id.libraryFragment, navController.currentDestination?.id)
    }
}

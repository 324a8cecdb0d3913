/*
 * Covers the dashboards tab from the main activity with a restored session. It tests the dashboard
 * list and its view-type filter, a dashboard's page and session cookie, and the filter dialog with
 * its validation, saved values and server-backed picklist. openList navigates from the library to
 * the list, and openStudyOverview then opens its third row. The number of filters is read by
 * drawing the top bar into a canvas that records text. The open dialog is reached as the nav
 * host's last child fragment, and settle advances the main looper for delayed work.
 */
package velmeria.vault.mobile.ui.dashboard

import android.graphics.Canvas
import android.graphics.Paint
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.velmeria.vault.mobile.limited.R
import dashboard.filter.option.FilterValueOption
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.ui.field.TextFieldInput
import velmeria.vault.mobile.ui.view.PicklistDialogFragment
import velmeria.vault.mobile.ui.view.SearchBar
import velmeria.vault.mobile.ui.webview.SessionWebView
import velmeria.vault.mobile.util.findMenuItem
import java.time.Duration

/** The dashboards tab, from MainActivity against the stand-in; alex in vault 7 owns Study Overview and Audit Findings. */
class DashboardsTest : AppTest() {
    /**
     * Throws if no user or vault is open, so read it only after signing in.
     */
    private val scope get() = container.userSession!!.navGraphScope!!

    /**
     * Null until the list view exists; each row is a TextView holding a dashboard's name.
     */
    private fun names() = activity.findViewById<RecyclerView>(R.id.dashboards_recycler_view)?.children?.map { (it as TextView).text.toString() }?.toList()

    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    private fun openList() {
        storeSession()
        launch()
        until { navController.currentDestination?.id == R.id.libraryFragment }
        navController.navigate(R.id.dashboardListFragment)
        // With these three names listed, Study Overview is the row at index 2, which
        // openStudyOverview clicks.
        until { names() == listOf("Audit Findings", "Deviations", "Study Overview") }
    }

    private fun openStudyOverview(): SessionWebView {
        openList()
        activity.findViewById<RecyclerView>(R.id.dashboards_recycler_view).getChildAt(2).performClick()
        // Also waits for the list view to leave, so the fragment read next is the dashboard and
        // not the list.
        until { navController.currentDestination?.id == R.id.dashboardFragment && activity.findViewById<View>(R.id.dashboards_recycler_view) == null }
        return navHostChild().requireView() as SessionWebView
    }

    /** The numbers that the top bar's badges draw. */
    private fun badges() = mutableListOf<String>().also { texts ->
        activity.navigationUiManager.getTopBar().toolbar.draw(object : Canvas() {
            // Each drawText call adds its string, so the list holds the badge numbers in draw
            // order; all other drawing goes to the plain Canvas.
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
        })
    }

    /**
     * The fragment on top of the nav host, which is the filter dialog while that dialog is open.
     */
    private fun navHostChild() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()

    /** The filter dialog's rows, once it shows [count]. */
    private fun openFilters(count: Int): ViewGroup {
        openStudyOverview()
        // Waits for the filter item to be enabled before clicking it.
        until { activity.findMenuItem(R.id.filter)?.isEnabled == true }
        shadowOf(activity).clickMenuItem(R.id.filter)
        until { (navHostChild() as? DialogFragment)?.dialog?.findViewById<ViewGroup>(R.id.filters_layout)?.childCount == count }
        return (navHostChild() as DialogFragment).dialog!!.findViewById(R.id.filters_layout)
    }

    /**
     * Searches depth first: the view itself if it is an EditText, otherwise the first EditText
     * found among its children in order.
     */
    private fun View.firstEditText(): EditText? = this as? EditText ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.firstEditText() }

    @Test
    fun theListShowsTheServersDashboardsAndAViewTypeNarrowsIt() {
        openList()
        activity.findViewById<View>(R.id.dashboard_view_type_button).performClick()
        until { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.apply { performItemClick(getChildAt(2), 2, 2) }
        // That view type leaves Deviations out of the list.
        until { names() == listOf("Audit Findings", "Study Overview") }
    }

    @Test
    fun aDashboardLoadsItsPageWithTheSession() {
        val url = "https://clinical.example/ui/#dashboards/viewer/D-1?ui-chromeless=true"
        val page = openStudyOverview()
        until { badges() == listOf("4") } // its 4 filters
        assertEquals(url, shadowOf(page.webView).lastLoadedUrl)
        // The cookie for the dashboard's address must carry the open vault's session id.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("${SessionWebView.SESSION_COOKIE}=${scope.session.vault.sessionId}"))
    }

    @Test
    fun theFilterDialogKeepsApplyOffForAnInvalidNumberAndSendsTheValues() {
        val rows = openFilters(4)
        assertEquals(listOf("Document Name", "Document Pages", "Document Created", "Document Owner"),
            rows.children.map { it.findViewById<TextView>(R.id.field_name_view).text.toString() }.toList())
        // Row 1 is Document Pages, and its input is the first child of input_parent_view.
        val pages = rows.getChildAt(1).findViewById<ViewGroup>(R.id.input_parent_view).getChildAt(0) as TextFieldInput
        val apply = (rows.rootView).findViewById<View>(R.id.apply_button)
        // A non-number turns apply off, and a number turns it back on.
        pages.value = "ten"
        until { !apply.isEnabled }
        pages.value = "12"
        until { apply.isEnabled }
        apply.performClick()
        // Applying returns to the dashboard with the badge still showing 4 filters.
        until { navController.currentDestination?.id == R.id.dashboardFragment && badges() == listOf("4") }
        // Reads back what the repository holds for dashboard D-1 after apply saved the dialog's
        // values.
        val sent = runBlocking { scope.dashboardRepository.filters("D-1") }.getOrNull()!!
        assertEquals(listOf("12"), sent.first { it.field.id == "Document.pages" }.values.map { it.option.value })
        assertFalse(sent.first { it.field.id == "Document.name" }.defaultValue) // switched off, so sent as off
    }

    @Test
    fun theOwnerFiltersPicklistSearchesTheServerAndShowsThePick() {
        val rows = openFilters(4)
        val owner = rows.getChildAt(3).findViewById<View>(R.id.input_parent_view).firstEditText()!!
        // A touch-up on the owner field opens its picklist, whose tag is built from the field id.
        owner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        @Suppress("UNCHECKED_CAST")
        val picklist = { activity.supportFragmentManager.findFragmentByTag("PicklistDialogFragment-Document.owner") as PicklistDialogFragment<*>? }
        // settle runs delayed work before each check; the picklist first lists 3 options and then
        // narrows to a single match for the query.
        until { settle(); picklist()?.all?.size == 3 }
        (picklist()!!.binding.root.getChildAt(1) as SearchBar).setQuery("sam")
        until { settle(); picklist()!!.all.map { (it as FilterValueOption).displayLabelValue() } == listOf("Sam Lee") }
        // Picking the first row and pressing done writes that option's label into the owner field.
        picklist()!!.binding.picklistList.getChildAt(0).performClick()
        picklist()!!.binding.picklistDone.performClick()
        until { owner.text.toString() == "Sam Lee" }
    }
}

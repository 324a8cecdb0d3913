/*
 * Tests the Tasks tab of the main screen end to end: loading and saving the server's tasks, sort
 * and status filters that persist across a restart, pull to refresh, server errors, and where a
 * tap on a task leads. openTasks launches the app, moves from the library to the Tasks tab and
 * waits for an exact title order, dueOldestFirst by default. titles reads the paging adapter's
 * snapshot, so it includes items that are not laid out. It accepts a plain paging adapter as well
 * as one at the end of a ConcatAdapter, which the per-tab lists need.
 */
package velmeria.vault.mobile.ui.workflowtask

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.ui.workflowtask.list.WorkflowTaskPagingAdapter

/** The task list, the Tasks tab, from MainActivity against the stand-in; alex in vault 7 has tasks 701 to 705. */
class TaskListTest : AppTest() {
    /**
     * The order, by due date with the oldest first, that the unfiltered list is expected to show.
     */
    private val dueOldestFirst = listOf("Update the study tracker", "Approve Consent Form A", "Review Protocol A", "Sign the monitoring envelope", "Complete the site survey")

    /** The titles of the tasks a list holds, shown or not. */
    private fun titles(list: View? = activity.findViewById(R.id.task_recycler_view)) =
        ((list as? RecyclerView)?.adapter?.let { (it as? ConcatAdapter)?.adapters?.last() ?: it } as? WorkflowTaskPagingAdapter)?.snapshot()?.items?.map { it.title }.orEmpty()

    /**
     * Each tab's content has its own recycler_view, so the tab's view is found first and the list
     * is searched inside it.
     */
    private fun tabTitles(tab: Int) = titles(activity.findViewById<View>(tab).findViewById(R.id.recycler_view))

    private fun openTasks(first: List<String> = dueOldestFirst) {
        launch()
        until { navController.currentDestination?.id == R.id.libraryFragment }
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.workflowTaskListFragment
        until { titles() == first }
    }

    /** The pull on the list, as its gesture ends. */
    private fun pull(swipe: SwipeRefreshLayout = activity.findViewById(R.id.task_swipe_layout)) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /**
     * Clicks a view in the newest dialog, which is the filter sheet wherever this is called.
     */
    private fun choose(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun afterSignInTheListShowsTheServersTasksFromTheDatabase() {
        storeSession()
        openTasks()
        // Reads the database directly, so the test checks that the tasks were saved and not only
        // shown.
        val saved = container.databaseService().readableDatabase.rawQuery("SELECT COUNT(*) FROM workflow_task WHERE vault_id = 7", null)
        assertEquals(5, saved.use { it.moveToFirst(); it.getInt(0) })
        // The count header reports all five tasks.
        assertEquals("5 tasks", activity.findViewById<TextView>(R.id.task_count).text.toString())
    }

    @Test
    fun aSortAndAStatusChoiceReorderAndNarrowTheListAndAreKeptAfterARestart() {
        storeSession()
        openTasks()
        // Counts the child jobs in the lifecycle scope of the fragment shown in the nav host, to
        // detect work that the filter dialog leaves running.
        val jobs = { activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment!!.lifecycleScope.coroutineContext.job.children.count() }
        val before = jobs()
        shadowOf(activity).clickMenuItem(R.id.filter)
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The sort reorders all five tasks without dropping any, and the status filter then
        // narrows them to three.
        choose(R.id.sort_assigned_newest_first)
        until { titles() == listOf("Update the study tracker", "Complete the site survey", "Approve Consent Form A", "Review Protocol A", "Sign the monitoring envelope") }
        choose(R.id.filter_my_tasks)
        until { titles() == listOf("Update the study tracker", "Review Protocol A", "Sign the monitoring envelope") }
        ShadowDialog.getLatestDialog().dismiss()
        until { jobs() == before } // the dismissed dialog leaves nothing running in the list's scope
        // Destroying the activity means the next launch starts fresh, so the sort and filter must
        // be restored rather than carried over in memory.
        controller.pause().stop().destroy()
        // Opened with a status filter, the list shows the tasks the app does (Mobile) and all of them (All)
        launch()
        until { navController.currentDestination?.id == R.id.libraryFragment }
        activity.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.workflowTaskListFragment
        // After the restart the list shows as tabs: Mobile holds two tasks and All holds the three
        // filtered ones, both in the chosen order.
        until { tabTitles(R.id.mobile_tab_content) == listOf("Review Protocol A", "Sign the monitoring envelope") }
        activity.findViewById<TabLayout>(R.id.task_tabs).run { selectTab(getTabAt(1)) }
        until { tabTitles(R.id.all_tab_content) == listOf("Update the study tracker", "Review Protocol A", "Sign the monitoring envelope") }
        // The All tab's label carries its count.
        assertEquals("All (3)", activity.findViewById<TabLayout>(R.id.task_tabs).getTabAt(1)!!.text)
    }

    @Test
    fun pullToRefreshBringsATaskTheServerAddedSince() {
        storeSession()
        openTasks()
        // The added task is expected to come first in the due-date order, ahead of the five
        // existing tasks.
        server.addTask("""{"id": "707", "vaultId": 7, "type": "review__sys", "title": "Review Site List B", "dueDate": "2026-12-17", "assigned": "2026-12-15T09:00:00Z", "assignee": 1001, "items": ["117_0_1"]}""")
        // pull calls the SwipeRefreshLayout's private listener through reflection, as the end of a
        // real pull gesture would.
        pull()
        until { titles() == listOf("Review Site List B") + dueOldestFirst }
        // The refresh spinner must be off once the new data has arrived.
        assertEquals(false, activity.findViewById<SwipeRefreshLayout>(R.id.task_swipe_layout).isRefreshing)
    }

    @Test
    fun aServerErrorShowsTheErrorText() {
        storeSession()
        openTasks()
        // Revoking the sessions makes the next refresh fail, and the empty view is expected to
        // show the server's error message.
        server.revokeSessions("alex")
        pull()
        until { activity.findViewById<View>(R.id.task_recycler_view_empty).visibility == View.VISIBLE }
        assertEquals("Session expired.", activity.findViewById<TextView>(R.id.task_recycler_view_empty_text).text.toString())
    }

    @Test
    fun aTapOpensATaskInTheBrowserOrItsDetail() {
        storeSession()
        openTasks()
        val list = activity.findViewById<RecyclerView>(R.id.task_recycler_view)
        // Adds one to each position to skip the count header at adapter position 0.
        fun tap(position: Int) { // after the count header
            list.scrollToPosition(position + 1)
            until { list.findViewHolderForAdapterPosition(position + 1) != null }
            list.findViewHolderForAdapterPosition(position + 1)!!.itemView.performClick()
        }
        // Index 4 in due order is the site survey, which opens a dialog whose neutral button hands
        // the task to the browser as an ACTION_VIEW intent.
        tap(4) // the survey: only in the browser, once the user agrees
        until { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        until { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_VIEW to "https://clinical.example/ui/tasks/704", shadowOf(activity).nextStartedActivity.let { it.action to it.dataString })
        // Index 2 is Review Protocol A, task 701, which opens inside the task detail graph.
        tap(2) // a review: its detail
        until { navController.currentDestination?.parent?.id == R.id.task_detail_graph }
        assertEquals("701", navController.currentBackStackEntry?.arguments?.getString("taskId"))
    }
}

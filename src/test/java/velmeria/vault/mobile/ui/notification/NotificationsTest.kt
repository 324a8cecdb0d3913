/*
 * Tests the notifications screen and push handling for the signed-in sample user in vault 7.
 * openNotifications launches with a stored session, waits for the library and navigates to the
 * notifications destination. It returns once both tab titles carry the server's counts and the
 * mobile tab lists two rows. Row lookups go through the single RecyclerView in the mobile tab
 * content and match rows by title. The last test feeds a push message to the messaging service,
 * takes the posted system notification, and delivers its content intent back to the activity.
 */
package velmeria.vault.mobile.ui.notification

import android.app.NotificationManager
import android.os.Bundle
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import com.google.android.material.tabs.TabLayout
import com.velmeria.vault.mobile.limited.R
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.coredataapi.notification.NotificationRequestScope
import velmeria.vault.mobile.services.notification.VaultFirebaseMessagingService

/** The notifications tab and push messages, from MainActivity against the stand-in; alex has 2 mobile and 3 notifications in all in vault 7. */
class NotificationsTest : AppTest() {
    /**
     * Throws if there is no session or vault scope, so it is used only after sign-in.
     */
    private val scope get() = container.userSession!!.navGraphScope!!

    /**
     * Null while the tab layout isn't shown, which keeps until polling.
     */
    private fun tabTitles() = activity.findViewById<TabLayout>(R.id.tab_layout)?.let { tabs -> (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } }

    /**
     * single() throws unless the mobile tab holds exactly one RecyclerView.
     */
    private fun rows() = activity.findViewById<android.view.ViewGroup>(R.id.mobile_tab_content)?.children?.filterIsInstance<RecyclerView>()?.single()?.children?.toList().orEmpty()

    /**
     * first() throws if no row has that title.
     */
    private fun row(title: String) = rows().first { it.findViewById<TextView>(R.id.notification_title).text == title }

    private fun openNotifications() {
        storeSession()
        launch()
        until { navController.currentDestination?.id == R.id.libraryFragment }
        navController.navigate(R.id.notificationFragment)
        until { tabTitles() == listOf("Mobile (2)", "All (3)") && rows().size == 2 }
    }

    @Test
    fun theScreenShowsBothTabsWithTheServersCounts() {
        openNotifications()
        // Both sides are sorted, so row order is not part of the check.
        assertEquals(listOf("New task: Review Protocol A", "Protocol A approved").sorted(), rows().map { it.findViewById<TextView>(R.id.notification_title).text.toString() }.sorted())
    }

    @Test
    fun markAllAsReadClearsTheMobileTabsUnseenCountOnTheServer() {
        openNotifications()
        activity.findViewById<android.view.View>(R.id.menu_button).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's item click listener is called directly with the mark_all_read item.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.mark_all_read))
        // Marking everything read drops the mobile count from 2 to 0 and the total from 3 to 1,
        // leaving the non-mobile one unread.
        until { tabTitles() == listOf("Mobile (0)", "All (1)") }
        // Reads back from the server through the vault scope's item request to confirm that unseen
        // is 0 there as well.
        assertEquals(0, runBlocking { scope.itemRequest.fetchList(NotificationRequestScope.Mobile, "test", true) }.getOrNull()!!.unseen)
    }

    @Test
    fun aDocumentNotificationOpensTheDocumentAndATaskOneTheTaskDetail() {
        openNotifications()
        row("Protocol A approved").performClick()
        until { navController.currentDestination?.id == R.id.documentFragment }
        assertEquals("101_1_0", navController.getBackStackEntry(R.id.document_graph).arguments?.getString("documentVersionId"))
        navController.popBackStack()
        // The list has to show its two rows again before the second tap.
        until { navController.currentDestination?.id == R.id.notificationFragment && rows().size == 2 }
        row("New task: Review Protocol A").performClick()
        until { navController.currentDestination?.id == R.id.taskDetailFragment }
        // A task row opens the task detail, with the task id on that graph's back-stack entry.
        assertEquals("701", navController.getBackStackEntry(R.id.task_detail_graph).arguments?.getString("taskId"))
    }

    @Test
    fun aPushMessagePostsASystemNotificationWhoseTapOpensItsTarget() {
        storeSession()
        launch()
        until { navController.currentDestination?.id == R.id.libraryFragment }
        // A message bundle built by hand with a title, body and channel, plus the data keys the
        // tap's routing is expected to use.
        val push = Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Protocol A approved")
            putString("gcm.n.body", "Version 1.0 is approved.")
            putString("gcm.n.android_channel_id", "general_channel")
            putString("vault_id", "7")
            putString("push_notification_id", "5")
            putString("user_id_home_domain", "1001")
        }
        // The service is built but not started; onMessageReceived is called on it directly.
        Robolectric.buildService(VaultFirebaseMessagingService::class.java).get().onMessageReceived(RemoteMessage(push))
        // Exactly one system notification must have been posted.
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("general_channel", posted.channelId)
        // The pending intent's saved intent is delivered as a new intent to the running activity,
        // which must then navigate to the document.
        controller.newIntent(shadowOf(posted.contentIntent).savedIntent)
        until { navController.currentDestination?.id == R.id.documentFragment }
        assertEquals("101_1_0", navController.getBackStackEntry(R.id.document_graph).arguments?.getString("documentVersionId"))
    }
}

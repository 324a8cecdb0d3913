/*
 * Checks that a tapped notification intent makes the app fetch the notified item in its vault.
 * This is tested both when the intent launches the activity and when it reaches an already running
 * activity.
 */
package velmeria.vault.mobile.navigation

import android.content.Intent
import org.junit.Test
import velmeria.vault.mobile.AppTest
import velmeria.vault.mobile.MainActivity

/** A tapped push notification opens MainActivity, which hands its intent to the notification receiver. */
class NotificationIntentTest : AppTest() {
    /**
     * Every id goes into the intent as a string extra, including the numeric vault and
     * notification ids.
     */
    private fun tapped(vaultId: Int, notificationId: Long) = Intent(app, MainActivity::class.java)
        .putExtra("vault_id", "$vaultId").putExtra("push_notification_id", "$notificationId").putExtra("user_id_home_domain", "1001")

    private fun opened(vaultId: Int) = container.userSession?.getVaultContainer(vaultId)?.itemRequest?.opened.orEmpty()

    @Test
    fun aNotificationOfTheOpenVaultFetchesItsItem() {
        storeSession()
        launch(tapped(7, 5))
        until { 501L in opened(7) }
    }

    @Test
    fun aNotificationOfAnotherVaultTappedLaterChecksItsSessionFirst() {
        storeSession()
        launch()
        until { container.userSession?.getVaultContainer(3) != null }
        // The intent is delivered only after vault 3's container exists, so the test covers a
        // running activity receiving a new intent.
        controller.newIntent(tapped(3, 6))
        until { 301L in opened(3) }
    }
}

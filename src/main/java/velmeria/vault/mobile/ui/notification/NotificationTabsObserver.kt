/*
 * Observes notification summaries and updates one tab of a NotificationFragment. Kind 0 updates
 * the Mobile tab title and list. Every other kind updates the All tab title and list. Both paths
 * then tell the fragment that notifications were updated.
 */
package velmeria.vault.mobile.ui.notification

import androidx.lifecycle.Observer
import com.velmeria.vault.mobile.limited.R
import notificationdata.NotificationSummary
import velmeria.vault.mobile.ui.notification.tabview.NotificationTabViewType

class NotificationTabsObserver(val fragment: NotificationFragment, val kind: Int) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                // The cast throws if the LiveData emits anything other than a NotificationSummary,
                // null included.
                val summary = value as NotificationSummary
                // The unseen count is capped for display: 120 shows as "99+", and 99 shows as
                // "99". The tab is chosen by the enum's ordinal.
                fragment.binding.tabLayout.setTabTitle(fragment.getString(R.string.notification_tab_mobile, if (summary.unseen > 99) "99+" else summary.unseen.toString()), tabViewType = NotificationTabViewType.Mobile.ordinal)
                // An empty summary leaves the list that is already shown in place instead of
                // clearing it.
                if (!summary.items.isEmpty()) {
                    fragment.binding.mobileNotificationList.setList(summary.items)
                }
                // This runs even when the list was left unchanged.
                fragment.onNotificationsUpdated()
            }
            else -> {
                val summary = value as NotificationSummary
                fragment.binding.tabLayout.setTabTitle(fragment.getString(R.string.notification_tab_all, if (summary.unseen > 99) "99+" else summary.unseen.toString()), tabViewType = NotificationTabViewType.All.ordinal)
                if (!summary.items.isEmpty()) {
                    fragment.binding.allNotificationList.setList(summary.items)
                }
                fragment.onNotificationsUpdated()
            }
        }
    }
}

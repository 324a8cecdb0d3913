/*
 * Binds the notifications screen by looking up each child view by id under the inflated root and
 * keeping them in one object whose root is that view. The two list accessors are aliases for the
 * tab content views, so there is one object per tab and no separate list view.
 */
package velmeria.vault.mobile.databinding

import android.view.View
import androidx.viewbinding.ViewBinding
import com.velmeria.vault.mobile.limited.R
import velmeria.vault.mobile.ui.notification.tabview.NotificationLoadingIndicator
import velmeria.vault.mobile.ui.notification.tabview.NotificationTabContentView
import velmeria.vault.mobile.ui.notification.tabview.NotificationTabLayout

/** The notifications screen (notification_fragment), written by hand; a tab's list is its content view. */
class NotificationFragmentBinding(
    private val rootView: View,
    val tabLayout: NotificationTabLayout,
    val menuButton: View,
    val mobileTabContent: NotificationTabContentView,
    val allTabContent: NotificationTabContentView,
    val loadingIndicator: NotificationLoadingIndicator,
) : ViewBinding {
    /**
     * Both getters return the content views themselves, so code asking for a tab's list gets the
     * same object as mobileTabContent or allTabContent.
     */
    val mobileNotificationList get() = mobileTabContent
    val allNotificationList get() = allTabContent

    override fun getRoot() = rootView

    companion object {
        /**
         * Each id must be in the layout: findViewById gives null for a missing one, and the
         * non-null constructor parameter rejects it when bind runs.
         */
        @JvmStatic
        fun bind(view: View) = NotificationFragmentBinding(
            view, view.findViewById(R.id.tab_layout), view.findViewById(R.id.menu_button), view.findViewById(R.id.mobile_tab_content),
            view.findViewById(R.id.all_tab_content), view.findViewById(R.id.loading_indicator),
        )
    }
}

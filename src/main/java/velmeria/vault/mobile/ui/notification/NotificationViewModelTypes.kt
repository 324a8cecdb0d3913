/*
 * Declares the messages between the notifications screen and its view model. Actions flow in,
 * one-off NotificationState values flow out, and NotificationViewState holds what stays on screen.
 * Each tab keeps its own NotificationSummary, while items holds only the last list loaded.
 */
package velmeria.vault.mobile.ui.notification

import errors.ErrorResult
import notificationdata.NotificationAdditionalInfo
import notificationdata.NotificationData
import notificationdata.NotificationSummary
import velmeria.vault.mobile.ui.notification.tabview.NotificationTabViewType

/** What the notifications screen asks its view model. */
sealed class NotificationAction {
    data class FetchMobileList(val scrollToTop: Boolean) : NotificationAction()
    data class MarkOneItemAsRead(val data: NotificationData) : NotificationAction()
    data class MarkAllItemsAsRead(val tab: NotificationTabViewType) : NotificationAction()
    data class RetrieveAdditionalInfo(val data: NotificationData) : NotificationAction()
    data class UpdateLastViewedTime(val tab: NotificationTabViewType) : NotificationAction()
    data class SetSelectedTab(val tab: NotificationTabViewType) : NotificationAction()
}

/** What the view model asks the screen to do once. */
sealed class NotificationState {
    object Loading : NotificationState()
    object Completed : NotificationState()
    /**
     * error is optional and defaults to null, so a list can be reported with or without an error
     * beside it; ShowError carries an error alone.
     */
    data class ShowList(val error: ErrorResult? = null, val scrollToTop: Boolean, val isEmpty: Boolean) : NotificationState()
    data class ShowError(val error: ErrorResult) : NotificationState()
    data class ShowAdditionalInfo(val id: Long, val info: NotificationAdditionalInfo) : NotificationState()
}

/** The two tabs' notifications, the last list loaded, and the tab shown. */
data class NotificationViewState(
    val items: List<NotificationData> = emptyList(),
    val mobileSummary: NotificationSummary = NotificationSummary(),
    val allSummary: NotificationSummary = NotificationSummary(),
    val selectedTab: NotificationTabViewType = NotificationTabViewType.Mobile,
) {
    /**
     * mobileTab and allTab return the same objects as mobileSummary and allSummary. They add no
     * state of their own, so a copy only needs to set the summaries.
     */
    val mobileTab get() = mobileSummary
    val allTab get() = allSummary
}

/*
 * Drives a notification screen with a Mobile tab and an All tab by reacting to a stream of actions
 * and turning repository results into state updates and one-shot events. The init collector
 * handles each action in turn. Fetches write items and that scope's summary into state and emit
 * ShowList. Mark-as-read calls refetch both lists when they succeed. Repository errors become
 * ShowError, or a ShowList with the error and isEmpty true.
 */
package velmeria.vault.mobile.ui.notification

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import errors.ErrorResult
import items.ItemRequest
import notificationdata.NotificationData
import velmeria.vault.mobile.coredataapi.notification.NotificationRequestScope
import velmeria.vault.mobile.ui.notification.tabview.NotificationTabViewType

class NotificationViewModelImpl(
        vaultName: String,
        vaultId: Int,
        val notificationRepo: ItemRequest
) :
        NotificationViewModel(initialViewState = NotificationViewState(), vaultName = vaultName, vaultId = vaultId) {

    init {
        actions.onEach { action ->
            when (action) {
                is NotificationAction.FetchMobileList -> {
                    // Both fetches write `items`, so after both succeed the state holds the All
                    // list. The All fetch here always bypasses the cache.
                    fetchMobileList(action.scrollToTop)
                    fetchAllList(true, action.scrollToTop)
                }
                is NotificationAction.MarkOneItemAsRead -> markOneItemAsRead(action.data)
                is NotificationAction.MarkAllItemsAsRead -> markAllItemsAsRead(action.tab)
                is NotificationAction.RetrieveAdditionalInfo -> retrieveAdditionalInfo(action.data.id, action.data.pushId)
                is NotificationAction.UpdateLastViewedTime -> {
                    // Any tab other than Mobile maps to the All scope.
                    val scope = if (action.tab == NotificationTabViewType.Mobile) {
                        NotificationRequestScope.Mobile
                    } else {
                        NotificationRequestScope.All
                    }
                    updateLastViewedTime(scope)
                }
                is NotificationAction.SetSelectedTab -> setState { copy(selectedTab = action.tab) }
            }
        }.launchIn(viewModelScope)
    }

    private suspend fun fetchMobileList(scrollToTop: Boolean) {
        notificationRepo.fetchList(NotificationRequestScope.Mobile, tag = "VaultMobileLimited", ignoreCache = true)
                .onSuccess { res ->
                    setState { copy(items = res.items, mobileSummary = res) }
                    // The empty flag comes from `entries`, while state stores `items`.
                    events.send(NotificationState.ShowList(scrollToTop = scrollToTop, isEmpty = res.entries.isEmpty()))
                }
                .onError { error ->
                    events.send(NotificationState.ShowList(error = error, scrollToTop = false, isEmpty = true))
                }
    }

    /**
     * Unlike the other handlers this one is public, and it lets the caller choose whether the
     * cache is used.
     */
    suspend fun fetchAllList(ignoreCache: Boolean, scrollToTop: Boolean) {
        notificationRepo.fetchList(NotificationRequestScope.All, tag = "VaultMobileLimited", ignoreCache = ignoreCache)
                .onSuccess { res ->
                    setState { copy(items = res.items, allSummary = res) }
                    events.send(NotificationState.ShowList(scrollToTop = scrollToTop, isEmpty = res.entries.isEmpty()))
                }
                .onError { error ->
                    events.send(NotificationState.ShowList(error = error, scrollToTop = false, isEmpty = true))
                }
    }

    private suspend fun markAllItemsAsRead(scope: NotificationTabViewType) {
        // Loading is sent before the request. Completed follows only after both refetches on
        // success; a failed request sends ShowError and no Completed.
        events.send(NotificationState.Loading)
        // The same tab-to-scope mapping as for UpdateLastViewedTime: only Mobile stays Mobile.
        val requestScope = if (scope == NotificationTabViewType.Mobile) {
            NotificationRequestScope.Mobile
        } else {
            NotificationRequestScope.All
        }
        notificationRepo.markAsRead(scope = requestScope, tag = "VaultMobileLimited")
                .onError { error ->
                    events.send(NotificationState.ShowError(error))
                }.onSuccess {
                    // Each refetch emits its own ShowList without scrolling to the top, before
                    // Completed is sent.
                    fetchMobileList(false)
                    fetchAllList(true, false)
                    events.send(NotificationState.Completed)
                }
    }

    private suspend fun markOneItemAsRead(data: NotificationData) {
        // An item that is already read causes no request and no refetch.
        if (data.isRead) { return }

        // Marks a single item by its id, with no scope or tag, unlike the mark-all call.
        notificationRepo.markAsRead(ids = listOf(data.id))
                .onError { error ->
                    events.send(NotificationState.ShowError(error))
                }.onSuccess {
                    fetchMobileList(false)
                    fetchAllList(true, false)
                }
    }

    private suspend fun retrieveAdditionalInfo(id: Long, pushId: Long?) {
        // Without a pushId there is nothing to look up, so a client-side error is emitted and no
        // request is made.
        if (pushId == null) {
            events.send(
                    NotificationState.ShowError(
                            ErrorResult.Client.Message("Not a mobile push notification")
                    )
            )
            return
        }
        // The lookup uses pushId, but the event below reports the notification's own id, so the UI
        // can match the result to its row.
        notificationRepo.fetchById(pushId)
                .onError { error ->
                    events.send(NotificationState.ShowError(error))
                }.onSuccess { data ->
                    events.send(NotificationState.ShowAdditionalInfo(id, data))
                }
    }

    private suspend fun updateLastViewedTime(scope: NotificationRequestScope) {
        notificationRepo.updateLastViewed(scope)
                .onError { error ->
                    events.send(NotificationState.ShowError(error))
                }.onSuccess {
                    // Only the All scope clears the unread count after recording the view; for
                    // Mobile the last-viewed time is updated and nothing else.
                    if (scope == NotificationRequestScope.All) {
                        notificationRepo.clearUnread(scope, tag = "VaultMobileLimited")
                    }
                }
    }
}

/*
 * Loads the vault's dashboards for the filter kept in UserPreferences. It exposes the list, its
 * visibility, the toolbar state, one-time events and navigation alerts to the list screen. The
 * stored filter flow drives everything: DashboardListViewModelImpl collects it, and each new
 * filter updates the state and starts a fresh load through DashboardRepository. A new filter can
 * come from the sort button here or from the view-type dialog. errorMapper turns load errors into
 * events on an unbounded channel, and dialogs go through OneShotLiveData so each fires once.
 */
package velmeria.vault.mobile.ui.dashboard

import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavDirections
import com.velmeria.vault.mobile.limited.R
import container.NavGraphScope
import container.PreferenceStore
import dashboard.api.DashboardApi
import errors.ErrorResult
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import velmeria.vault.mobile.common.NamedViewType
import velmeria.vault.mobile.corenetworkimpl.dashboard.DashboardRemoteDataSourceImpl
import velmeria.vault.mobile.coredataapi.dashboard.DashboardFilterSelectType

typealias Dashboard = DashboardApi.Dashboard

enum class ContentVisibility { CONTENT, EMPTY, LOADING }

sealed class DashboardListEvent {
    data class NavigateToDashboard(val dashboardId: String) : DashboardListEvent()
    data class ShowDetailedErrorSnackbar(val details: ErrorResult) : DashboardListEvent()
    data class ShowErrorSnackbar(val message: String) : DashboardListEvent()
    object ShowLoadError : DashboardListEvent()
}

/** A server message shows as it is, a refusal with its details; an error of the app's own is the page's load error. */
internal val errorMapper: (ErrorResult) -> DashboardListEvent = { error ->
    when (error) {
        is ErrorResult.Generic.Message -> DashboardListEvent.ShowErrorSnackbar(error.text)
        is ErrorResult.Resource -> DashboardListEvent.ShowLoadError
        else -> DashboardListEvent.ShowDetailedErrorSnackbar(error)
    }
}

/** The vault's dashboards on the server, for the session's user. */
class DashboardRepository(private val source: DashboardRemoteDataSourceImpl, private val vaultId: Int, private val sessionId: () -> String) {
    /**
     * sessionId is called for every request, so each one carries the session id current at that
     * moment.
     */
    suspend fun dashboards(filter: DashboardListFilter) = source.dashboards(sessionId(), vaultId, filter.viewType, filter.ascending)
    suspend fun filters(dashboardId: String) = source.filters(sessionId(), vaultId, dashboardId)
    suspend fun options(dashboardId: String, selectType: DashboardFilterSelectType, fieldId: String, search: String) =
        source.options(sessionId(), vaultId, dashboardId, selectType, fieldId, search)
    suspend fun apply(dashboardId: String, values: List<DashboardApi.AppliedFilter>) = source.apply(sessionId(), vaultId, dashboardId, values)
}

/**
 * Stored as JSON under the preference key, and the defaults give all view types in ascending
 * order.
 */
@Serializable
data class DashboardListFilter(val viewType: NamedViewType = NamedViewType.ALL, val ascending: Boolean = true)

/** The user's choices for the vault, kept on the device; the dashboard list follows its filter. */
class UserPreferences(private val store: PreferenceStore) {
    /**
     * A missing or unreadable stored value falls back to the default filter instead of failing.
     */
    val dashboardListFilter = MutableStateFlow(
        store.get(KEY)?.let { runCatching { Json.decodeFromString(DashboardListFilter.serializer(), it) }.getOrNull() } ?: DashboardListFilter()
    )

    fun setDashboardListFilter(filter: DashboardListFilter) {
        // The filter is stored first, then published. A filter equal to the current one is not
        // emitted again by the StateFlow, so it causes no reload.
        store.put(KEY, Json.encodeToString(DashboardListFilter.serializer(), filter))
        dashboardListFilter.value = filter
    }

    private companion object {
        const val KEY = "dashboard_list_filter"
    }
}

/** Tells each value once: an observer that comes later does not get it again. */
class OneShotLiveData<T : Any> : MutableLiveData<T>() {
    /**
     * One flag shared by every observer: after a setValue, only the first wrapped observer called
     * gets the value.
     */
    private var pending = false

    /**
     * A value set while nobody observed is still pending and goes to the first observer that
     * arrives. A value already delivered is not sent again.
     */
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) =
        super.observe(owner) { value ->
            if (pending) {
                pending = false
                observer.onChanged(value)
            }
        }

    override fun setValue(value: T?) {
        // The flag is set before the super call, because LiveData notifies active observers
        // synchronously inside setValue.
        pending = true
        super.setValue(value)
    }
}

abstract class DashboardListViewModel : ViewModel() {
    data class State(val filter: DashboardListFilter)
    data class Visibility(val contentVisibility: ContentVisibility, val isSortOrderVisible: Boolean)

    abstract val state: StateFlow<State>
    abstract val dashboards: LiveData<List<Dashboard>>
    abstract val visibilityChanges: LiveData<Visibility>
    abstract val events: Flow<DashboardListEvent>
    abstract val toolbarState: LiveData<State>
    abstract val alerts: LiveData<NavDirections>
    abstract fun onFilterPressed()
    abstract fun onSortOrderPressed()
    abstract fun onDashboardClicked(item: Dashboard)
}

/** The dashboards of the view type and order the user keeps; the view type is picked in its dialog. */
class DashboardListViewModelImpl(
    private val repository: DashboardRepository,
    private val preferences: UserPreferences,
    @Suppress("UNUSED_PARAMETER") scope: NavGraphScope,
    private val errorMapper: (ErrorResult) -> DashboardListEvent,
) : DashboardListViewModel() {
    /**
     * Starts from the filter already stored, so the toolbar shows it before the first load
     * finishes.
     */
    override val state = MutableStateFlow(State(preferences.dashboardListFilter.value))
    override val dashboards = MutableLiveData<List<Dashboard>>()
    override val visibilityChanges = MutableLiveData(Visibility(ContentVisibility.LOADING, false))
    /**
     * UNLIMITED means trySend never fails for lack of room. Events wait until the screen collects
     * them, and receiveAsFlow hands each event to one collector only.
     */
    private val eventChannel = Channel<DashboardListEvent>(Channel.UNLIMITED)
    override val events = eventChannel.receiveAsFlow()
    override val toolbarState = state.asLiveData()
    override val alerts = OneShotLiveData<NavDirections>()

    init {
        viewModelScope.launch {
            // collectLatest cancels a load still running when a new filter arrives, so an older
            // result never overwrites a newer one.
            preferences.dashboardListFilter.collectLatest { filter ->
                state.value = State(filter)
                // Every filter change shows the loading state and hides the sort order until the
                // result arrives.
                visibilityChanges.value = Visibility(ContentVisibility.LOADING, false)
                repository.dashboards(filter)
                    .onSuccess {
                        dashboards.value = it
                        // The sort-order control shows only with content: zero dashboards give
                        // EMPTY and no sort order.
                        visibilityChanges.value = Visibility(if (it.isEmpty()) ContentVisibility.EMPTY else ContentVisibility.CONTENT, it.isNotEmpty())
                    }
                    .onError {
                        // A failed load shows the empty state and reports the error once through
                        // the channel.
                        visibilityChanges.value = Visibility(ContentVisibility.EMPTY, false)
                        eventChannel.trySend(errorMapper(it))
                    }
            }
        }
    }

    override fun onFilterPressed() {
        // Opens the view-type dialog through alerts with no arguments, since the dialog reads the
        // filter itself.
        alerts.value = object : NavDirections {
            override val actionId = R.id.openDashboardViewTypes
            override val arguments = Bundle()
        }
    }

    /**
     * Flips only the order and keeps the view type. The list reloads because the preference flow
     * emits the new filter to the collector above.
     */
    override fun onSortOrderPressed() = state.value.filter.let { preferences.setDashboardListFilter(it.copy(ascending = !it.ascending)) }

    override fun onDashboardClicked(item: Dashboard) {
        eventChannel.trySend(DashboardListEvent.NavigateToDashboard(item.id))
    }
}

package velmeria.vault.mobile.ui.dashboard

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import container.NavGraphScope
import dashboard.api.DashboardApi
import dashboard.filter.option.DashboardFilter
import errors.ErrorResult
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import velmeria.vault.mobile.coredataapi.dashboard.DashboardFilterSelectType
import viewmodel.ViewModelContext

/** A dashboard of the dashboard_graph ("dashboardId"): its filters, their options, and the values applied to them. */
class DashboardViewModel(context: ViewModelContext, scope: NavGraphScope) : ViewModel() {
    data class FilterState(val filters: List<DashboardFilter> = emptyList()) {
        val filterCount get() = filters.size
    }
    data class ViewState(val filterCount: Int, val dashboardId: String)

    sealed class Action {
        /** The filters again from the server. */
        object Reload : Action()
    }

    /** Not sealed: each screen handles the events it cares for. */
    abstract class Event {
        object Success : Event()
        data class Error(val error: ErrorResult) : Event()
        /** The page runs the dashboard again, with the applied values. */
        object Reload : Event()
    }

    private val dashboardId: String = context.savedStateHandle["dashboardId"]!!
    private val repository = scope.dashboardRepository
    val filterState = MutableStateFlow(FilterState())
    val viewState = MutableStateFlow(ViewState(0, dashboardId))
    val events = MutableSharedFlow<Event>(extraBufferCapacity = 8)
    private val applyEnabled = MutableLiveData<Boolean>()
    private val filterCount = filterState.asLiveData().map { it.filterCount }.distinctUntilChanged()

    fun isApplyEnabled(): LiveData<Boolean> = applyEnabled
    fun filterCount() = filterCount

    fun handleAction(action: Action) = when (action) {
        Action.Reload -> viewModelScope.launch { repository.filters(dashboardId).onSuccess(::show).onError { events.tryEmit(Event.Error(it)) } }
    }

    suspend fun loadOptions(selectType: DashboardFilterSelectType, fieldId: String, search: String) =
        repository.options(dashboardId, selectType, fieldId, search)

    /** Sends [values] (null for a filter switched off) to the server; the page then runs again. */
    fun applyFilters(values: List<DashboardApi.AppliedFilter>) {
        applyEnabled.value = false
        viewModelScope.launch {
            repository.apply(dashboardId, values)
                .onSuccess {
                    show(it)
                    events.emit(Event.Success)
                    events.emit(Event.Reload)
                }
                .onError { events.emit(Event.Error(it)) }
            applyEnabled.value = true
        }
    }

    private fun show(filters: List<DashboardFilter>) {
        filterState.value = FilterState(filters)
        viewState.value = ViewState(filters.size, dashboardId)
    }
}

package velmeria.vault.mobile.ui.workflowtask.list

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import taskfilter.FilterState
import userinfo.UserInfoRepository
import vaultstore.VaultRepository
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTask
import velmeria.vault.mobile.coredataapi.workflow.WorkflowTaskRepo
import velmeria.vault.mobile.coredataapi.workflow.tasklist.TaskListStatusFilter

/**
 * The list's mode and address: [isApplied] when the list opened with a status filter, which shows it
 * as the Mobile and All tabs until it opens again; [url] is the filtered list on the vault's web pages.
 */
data class TaskListFilterState(val isApplied: Boolean, val url: String)

/** What the list does ([Refresh], [FilterChanged]) and what it is told ([Loaded]). */
sealed class TaskListState {
    /** The tasks were fetched and saved: the lists reload from the database. */
    object Loaded : TaskListState()

    /** Fetch the tasks from the server and save them. */
    object Refresh : TaskListState()

    data class FilterChanged(val filter: FilterState) : TaskListState()
}

abstract class WorkflowTaskListViewModel : ViewModel() {
    abstract val filterState: StateFlow<TaskListFilterState>

    /** The message of the last refresh's failure, null after a refresh that worked. */
    abstract val errorFlow: LiveData<Any?>
    abstract val state: Flow<TaskListState>
    abstract fun taskListFlow(): Flow<PagingData<WorkflowTask>>

    /** The tasks the app itself does (the offline filter). */
    abstract fun mobileTaskListFlow(): Flow<PagingData<WorkflowTask>>
    abstract fun dispatch(action: TaskListState)
}

/** The list from the database in the chosen order and status; it fetches the tasks when it starts and on refresh. */
class WorkflowTaskListViewModelImpl(
    private val repo: WorkflowTaskRepo,
    @Suppress("UNUSED_PARAMETER") userRepo: UserInfoRepository, // the server answers for the session's user
    private val vaultRepo: VaultRepository,
    filterStateFlow: Flow<FilterState>,
    private val featureEnabledFlow: Flow<Boolean>,
) : WorkflowTaskListViewModel() {
    private val filter = MutableStateFlow<FilterState?>(null)
    override val filterState = MutableStateFlow(TaskListFilterState(false, ""))
    override val errorFlow = MutableLiveData<Any?>()
    override val state = MutableSharedFlow<TaskListState>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val tasks = pages(useOfflineFilter = false)
    private val mobileTasks = pages(useOfflineFilter = true)

    init {
        filterStateFlow.onEach(::setFilter).launchIn(viewModelScope)
        refresh()
    }

    override fun taskListFlow() = tasks
    override fun mobileTaskListFlow() = mobileTasks

    override fun dispatch(action: TaskListState) {
        when (action) {
            TaskListState.Refresh -> refresh()
            is TaskListState.FilterChanged -> setFilter(action.filter)
            TaskListState.Loaded -> Unit
        }
    }

    private fun setFilter(choice: FilterState) {
        val applied = if (filter.value == null) choice.status != TaskListStatusFilter.AllTasks else filterState.value.isApplied
        filter.value = choice
        filterState.value = TaskListFilterState(applied, "${vaultRepo.activeVault()?.url}/tasks?sort=${choice.strategy}&status=${choice.status.value}")
    }

    private fun refresh() = viewModelScope.launch {
        runCatching { repo.updateTaskList() }
            .onSuccess {
                errorFlow.value = null
                state.emit(TaskListState.Loaded)
            }
            .onFailure { errorFlow.value = it.message ?: "$it" }
    }

    /** The list is empty while the task list feature is off. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private fun pages(useOfflineFilter: Boolean) = combine(filter.filterNotNull(), featureEnabledFlow, ::Pair).flatMapLatest { (choice, enabled) ->
        if (enabled) Pager(PagingConfig(PAGE_SIZE)) { repo.getTasksPagingSource(choice, useOfflineFilter) }.flow else flowOf(PagingData.empty())
    }.cachedIn(viewModelScope)

    private companion object {
        const val PAGE_SIZE = 20
    }
}

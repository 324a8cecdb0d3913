package taskfilter

import kotlinx.serialization.Serializable
import velmeria.vault.mobile.coredataapi.workflow.tasklist.TaskListSort
import velmeria.vault.mobile.coredataapi.workflow.tasklist.TaskListStatusFilter

/** The task list's sort and status choices; the repository reads them as [listSort] and [listFilter]. */
@Serializable
data class FilterState(
    val strategy: TaskListSort = TaskListSort.DueDateOldestFirst,
    val status: TaskListStatusFilter = TaskListStatusFilter.AllTasks,
) {
    val listSort get() = strategy
    val listFilter get() = status
}
